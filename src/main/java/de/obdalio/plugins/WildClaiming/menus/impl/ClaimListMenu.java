/*
 * Lists every claim the viewer owns, is trusted on or is a member of, using the claim-list config
 * and the base class's pagination. The list is filtered once when the menu is constructed, so
 * claims gained or lost afterwards appear only in a newly built menu. Each entry shows the
 * viewer's role on the claim plus its ID, world and area. No context ID is passed, so
 * renderPagination adds no claim ID to the navigation items.
 */
package de.obdalio.plugins.WildClaiming.menus.impl;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.menus.base.BasePaginatedMenu;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Menü zur Auflistung aller Grundstücke, die der Spieler besitzt oder auf denen er vertraut bzw. Mitglied ist.
 * Erbt von BasePaginatedMenu für paginiertes Rendering.
 */
public class ClaimListMenu extends BasePaginatedMenu<Claim> {

    private final FileConfiguration cfg;

    /**
     * Each claim is tested once, so a claim matching several roles still appears a single time.
     * Stream toList returns an unmodifiable list in the order getClaims yields.
     */
    public ClaimListMenu(Main plugin, Player player, int page) {
        // 1. Listen-Auswahl (Filtert alle Claims, bei denen der Spieler mit drin hängt!)
        super(
                plugin,
                player,
                plugin.getConfigManager().getClaimListConfig().getInt("size", 54),
                plugin.getConfigManager().getClaimListConfig().getString("title", "Meine Grundstücke"),
                page,
                plugin.getClaimManager().getClaims().stream()
                        .filter(c -> c.getOwner().equals(player.getUniqueId())
                                || c.isTrusted(player.getUniqueId())
                                || c.isMember(player.getUniqueId()))
                        .toList()
        );
        // Fetched again because fields cannot be assigned before the super call.
        this.cfg = plugin.getConfigManager().getClaimListConfig();
    }

    @Override
    public void setMenuItems() {
        // Rahmen-Design anwenden
        if (cfg.getBoolean("border.enabled", true)) {
            Material b = Material.matchMaterial(cfg.getString("border.material", "GRAY_STAINED_GLASS_PANE"));
            fillBorder(b != null ? b : Material.GRAY_STAINED_GLASS_PANE);
        }

        // Paginierung ohne kontextuelle ID aufrufen
        renderPagination(cfg, null);
    }

    @Override
    protected void renderItem(int slot, Claim c) {
        ConfigurationSection template = cfg.getConfigurationSection("claims.template");
        if (template == null) return;

        // 1. ROLLEN-ERMITTLUNG: Besitzer, sonst vertraut oder Mitglied
        String roleOwner = cfg.getString("roles.owner", "Besitzer");
        String roleTrusted = cfg.getString("roles.trusted", "Mitglied");
        // The defaults pair trusted with Mitglied and member with Helfer, and the config may
        // override each label.
        String roleMember = cfg.getString("roles.member", "Helfer");

        String role;
        // Ownership wins, then trust. A non-owner who is both trusted and a member gets the
        // trusted label, and anyone else is labelled a member, since the constructor admits no
        // other claims.
        if (!c.getOwner().equals(player.getUniqueId())) {
            role = c.isTrusted(player.getUniqueId()) ? roleTrusted : roleMember;
        } else {
            role = roleOwner;
        }

        // 2. ITEM-EXTRAKTION: Dynamisches Laden des Icons (z.B. MAP)
        Material mat = Material.matchMaterial(template.getString("material", "MAP"));
        // Unknown material names fall back to a map.
        ItemStack item = new ItemStack(mat != null ? mat : Material.MAP);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            int customModelData = template.getInt("custom_model_data", 0);
            if (customModelData > 0) {
                // Only positive values set custom model data.
                meta.setCustomModelData(customModelData);
            }

            // 3. PLACEHOLDER-EXTRAKTION
            String name = template.getString("name", "")
                    .replace("%id%", String.valueOf(c.getId()))
                    .replace("%role%", role)
                    .replace("%world%", c.getWorldName())
                    .replace("%area%", String.valueOf(c.getArea()));

            // Every lore line gets the same four placeholders as the name. For a claim with ID 3,
            // the line Claim #%id% becomes Claim #3.
            List<Component> lore = template.getStringList("lore").stream()
                    .map(line -> line.replace("%id%", String.valueOf(c.getId()))
                            .replace("%role%", role)
                            .replace("%world%", c.getWorldName())
                            .replace("%area%", String.valueOf(c.getArea())))
                    .map(ClaimUtils::color)
                    .toList();

            meta.displayName(ClaimUtils.color(name));
            meta.lore(lore);

            // Action Key für die Klick-Aktion schreiben
            String action = template.getString("action", "");
            if (!action.isEmpty()) {
                meta.getPersistentDataContainer().set(getActionKey(), PersistentDataType.STRING, action);
            }

            // Daten-String (z.B. die ID des Grundstücks) speichern
            String dataStr = template.getString("data", "").replace("%id%", String.valueOf(c.getId()));
            // %id% in the data template becomes the claim ID. An empty template value stores no
            // data tag.
            if (!dataStr.isEmpty()) {
                meta.getPersistentDataContainer().set(getDataKey(), PersistentDataType.STRING, dataStr);
            }

            // Item-Metadaten zurückschreiben
            item.setItemMeta(meta);
        }

        // Exakte Positionierung im Grid
        inv.setItem(slot, item);
    }
}
