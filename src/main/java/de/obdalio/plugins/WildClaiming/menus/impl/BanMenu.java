/*
 * Shows the banned players of one claim as a paginated list of heads, rendered from the
 * banned.template section of the ban-menu config. Each head carries the template action, the data
 * string with the claim ID filled in, and the banned player's UUID under the user key. The claim
 * ID is also passed to renderPagination as context, so the page arrows and the back button carry
 * it too.
 */
package de.obdalio.plugins.WildClaiming.menus.impl;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.menus.base.BasePaginatedMenu;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
 * Menü zur Verwaltung der Bann-Liste eines Grundstücks.
 * Nutzt paginiertes Rendering und liest Vorlagen aus der Bann-Menü-Konfiguration.
 */
public class BanMenu extends BasePaginatedMenu<UUID> {

    private final Claim claim;
    private final FileConfiguration cfg;

    /**
     * The banned players are copied into a new list, so the pages index a snapshot in the
     * collection's iteration order. Bans changed later only show up in a newly built menu.
     */
    public BanMenu(Main plugin, Player player, Claim claim, int page) {
        // 1. Initialisiere Super-Klasse mit Konfiguration
        super(
                plugin,
                player,
                plugin.getConfigManager().getBanMenuConfig().getInt("size", 54),
                plugin.getConfigManager().getBanMenuConfig().getString("title", "Bannliste"),
                page,
                new ArrayList<>(claim.getBannedPlayers())
        );
        this.claim = claim;
        // Fields cannot be assigned before the super call, so the config is fetched once more here
        // for later rendering.
        this.cfg = plugin.getConfigManager().getBanMenuConfig();
    }

    @Override
    public void setMenuItems() {
        // Rahmen-Design anwenden
        if (cfg.getBoolean("border.enabled", true)) {
            Material bMat = Material.matchMaterial(cfg.getString("border.material", "GRAY_STAINED_GLASS_PANE"));
            // An unknown border material name falls back to gray glass.
            fillBorder(bMat != null ? bMat : Material.GRAY_STAINED_GLASS_PANE);
        }

        // Automatische Platzierung der Spielerliste und Zurück-Taste
        renderPagination(cfg, String.valueOf(claim.getId()));
    }

    @Override
    protected void renderItem(int slot, UUID u) {
        ConfigurationSection template = cfg.getConfigurationSection("banned.template");
        // Without a template the slot is left untouched.
        if (template == null) return;

        // 1. Offline-Profil abrufen (Auflösen des Namens ohne Login)
        OfflinePlayer target = Bukkit.getOfflinePlayer(u);
        // Profiles without a known name show as Unbekannt in the %player% placeholder.
        String rawName = target.getName() != null ? target.getName() : "Unbekannt";

        // 2. ITEM-FABRIK: YAML-Vorlage instanziieren
        Material mat = Material.matchMaterial(template.getString("material", "PLAYER_HEAD"));
        // An unknown template material falls back to a player head. Only a skull meta gets its
        // owner set further down.
        ItemStack item = new ItemStack(mat != null ? mat : Material.PLAYER_HEAD);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            // Custom Model Data aus der Vorlage übernehmen
            int customModelData = template.getInt("custom_model_data", 0);
            if (customModelData > 0) {
                meta.setCustomModelData(customModelData);
            }

            // 3. PLACEHOLDER-EXTRAKTION
            String name = template.getString("name", "").replace("%player%", rawName);
            // Each lore line has %player% replaced before it is colored. Lines without the
            // placeholder pass through unchanged.
            List<Component> lore = template.getStringList("lore").stream()
                    .map(line -> line.replace("%player%", rawName))
                    .map(ClaimUtils::color)
                    .toList();

            meta.displayName(ClaimUtils.color(name));
            meta.lore(lore);

            // Aktion für den Klick speichern
            String action = template.getString("action", "");
            if (!action.isEmpty()) {
                meta.getPersistentDataContainer().set(getActionKey(), PersistentDataType.STRING, action);
            }

            // Daten-String für Aktions-Listener speichern (z.B. die ID des Grundstücks)
            String dataStr = template.getString("data", "").replace("%id%", String.valueOf(claim.getId()));
            // With data set to claim_%id% and a claim ID of 7, the stored string is claim_7. An
            // empty result stores no data tag.
            if (!dataStr.isEmpty()) {
                meta.getPersistentDataContainer().set(getDataKey(), PersistentDataType.STRING, dataStr);
            }

            // Ziel-UUID für Entbannung speichern
            meta.getPersistentDataContainer().set(getUserKey(), PersistentDataType.STRING, u.toString());

            // Kopf des gebannten Spielers anzeigen
            if (meta instanceof SkullMeta skullMeta) {
                skullMeta.setOwningPlayer(target);
            }

            item.setItemMeta(meta);
        }

        // Genaue Slot-Zuweisung
        inv.setItem(slot, item);
    }
}
