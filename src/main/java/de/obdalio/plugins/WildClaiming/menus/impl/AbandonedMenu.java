package de.obdalio.plugins.WildClaiming.menus.impl;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.menus.base.BasePaginatedMenu;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Menü zur Anzeige von Grundstücken, deren Inhaber über eine bestimmte Zeit
 * abwesend waren. Liest Vorlagen aus der Abandoned-Konfiguration und nutzt paginiertes Rendering.
 */
public class AbandonedMenu extends BasePaginatedMenu<Claim> {

    private final FileConfiguration cfg;

    /**
     * The list is shown as given. Selecting which claims are inactive happens outside this menu.
     */
    public AbandonedMenu(Main plugin, Player player, int page, List<Claim> inactiveClaims) {
        // 1. Initialisiere Super-Klasse mit Konfiguration
        super(
                plugin,
                player,
                plugin.getConfigManager().getAbandonedConfig().getInt("size", 54),
                plugin.getConfigManager().getAbandonedConfig().getString("title", "Inaktive Grundstücke"),
                page,
                inactiveClaims
        );
        // Read again because the field cannot be used inside the super call.
        this.cfg = plugin.getConfigManager().getAbandonedConfig();
    }

    @Override
    public void setMenuItems() {
        // Rahmen-Design anwenden
        if (cfg.getBoolean("border.enabled", true)) {
            Material borderMat = Material.matchMaterial(cfg.getString("border.material", "RED_STAINED_GLASS_PANE"));
            fillBorder(borderMat != null ? borderMat : Material.RED_STAINED_GLASS_PANE);
        }

        // Automatische Paginierung der Inaktiv-Liste (übernimmt auch Back-Button)
        renderPagination(cfg, null);
    }

    @Override
    protected void renderItem(int slot, Claim c) {
        // Without a template, the slot keeps whatever the border or the empty hint put there.
        ConfigurationSection template = cfg.getConfigurationSection("claims.template");
        if (template == null) return;

        // 1. Inaktivität des Besitzers in Tagen berechnen
        OfflinePlayer owner = Bukkit.getOfflinePlayer(c.getOwner());
        long lastPlayed = owner.getLastPlayed();
        // The divisor is 86,400,000 ms, which still fits in an int. Integer division truncates, so
        // 47 hours count as 1 day. getLastPlayed returns 0 for a player who never joined, which
        // yields days since the epoch.
        long daysInactive = (System.currentTimeMillis() - lastPlayed) / (1000 * 60 * 60 * 24);

        // getName can be null for a profile the server has never seen.
        String ownerName = owner.getName() != null ? owner.getName() : "Unbekannt";

        // 2. ITEM-FABRIK: Dynamische Erzeugung basierend auf der YAML-Vorlage
        Material mat = Material.matchMaterial(template.getString("material", "PLAYER_HEAD"));
        ItemStack item = new ItemStack(mat != null ? mat : Material.PLAYER_HEAD);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            // Custom Model Data aus der Vorlage übernehmen
            int customModelData = template.getInt("custom_model_data", 0);
            if (customModelData > 0) {
                meta.setCustomModelData(customModelData);
            }

            // 3. PLACEHOLDER-EXTRAKTION: Ersetzt %id%, %owner% und %days%
            String name = template.getString("name", "")
                    .replace("%id%", String.valueOf(c.getId()))
                    .replace("%owner%", ownerName)
                    .replace("%days%", String.valueOf(daysInactive));

            List<Component> lore = template.getStringList("lore").stream()
                    .map(line -> line.replace("%id%", String.valueOf(c.getId()))
                            .replace("%owner%", ownerName)
                            .replace("%days%", String.valueOf(daysInactive)))
                    .map(ClaimUtils::color)
                    .toList();

            meta.displayName(ClaimUtils.color(name));
            meta.lore(lore);

            // Nutzt den geerbten actionKey für die Klick-Aktion
            String action = template.getString("action", "");
            if (!action.isEmpty()) {
                meta.getPersistentDataContainer().set(getActionKey(), PersistentDataType.STRING, action);
            }

            // Nutzt den geerbten dataKey mit ersetzter Grundstücks-ID
            String dataStr = template.getString("data", "").replace("%id%", String.valueOf(c.getId()));
            if (!dataStr.isEmpty()) {
                meta.getPersistentDataContainer().set(getDataKey(), PersistentDataType.STRING, dataStr);
            }

            // 4. Kopf des Besitzers anzeigen
            if (meta instanceof SkullMeta skullMeta) {
                skullMeta.setOwningPlayer(owner);
            }

            // Werte zurück ins Item schreiben
            item.setItemMeta(meta);
        }

        // Setzt das generierte Item in den GUI-Slot
        inv.setItem(slot, item);
    }
}
