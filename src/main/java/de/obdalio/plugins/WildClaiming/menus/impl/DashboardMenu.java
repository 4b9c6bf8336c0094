/*
 * Builds the management inventory for one claim from the dashboard config. The constructor sizes
 * and titles the inventory, putting the claim id into the %id% title placeholder, and keeps the
 * claim and config. setMenuItems draws an optional border first and then calls placeItem for ten
 * fixed config keys in order. Configured buttons therefore overwrite border panes, and a later key
 * placed on the same slot as an earlier one replaces it. Each button carries its configured action
 * and data strings in its persistent data under keys from BaseMenu.
 */
package de.obdalio.plugins.WildClaiming.menus.impl;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.menus.base.BaseMenu;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class DashboardMenu extends BaseMenu {
    private final Claim claim;
    private final FileConfiguration cfg;

    public DashboardMenu(Main plugin, Player p, Claim c) {
        super(
                plugin,
                p,
                plugin.getConfigManager().getDashboardConfig().getInt("size", 54),
                plugin.getConfigManager()
                        .getDashboardConfig()
                        .getString("title", "Dashboard - #%id%")
                        .replace("%id%", String.valueOf(c.getId()))
        );
        this.claim = c;
        this.cfg = plugin.getConfigManager().getDashboardConfig();
    }

    @Override
    public void setMenuItems() {
        if (cfg.getBoolean("border.enabled", true)) {
            // An unknown material name gives null here, and the border is then skipped entirely
            // rather than replaced by a default pane.
            Material bMat = Material.matchMaterial(cfg.getString("border.material", "GRAY_STAINED_GLASS_PANE"));
            if (bMat != null) fillBorder(bMat);
        }

        placeItem("info");
        placeItem("members");
        placeItem("trusted");
        placeItem("bans");
        placeItem("settings");
        placeItem("teleport");
        placeItem("description");
        placeItem("expand");
        placeItem("delete");
        placeItem("back");
    }

    private void placeItem(String path) {
        ConfigurationSection section = cfg.getConfigurationSection("items." + path);
        // Buttons are opt-in: a key missing under items is skipped. So is one without a slot,
        // since the -1 default stops it at the next check.
        if (section == null) return;

        int slot = section.getInt("slot", -1);
        if (slot == -1) return;

        Material mat = Material.matchMaterial(section.getString("material", "STONE"));
        ItemStack item = new ItemStack(mat != null ? mat : Material.STONE);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        // Zero or a negative value leaves custom model data unset.
        int cmd = section.getInt("custom_model_data", 0);
        if (cmd > 0) meta.setCustomModelData(cmd);

        // getName can be null for a UUID the server has never seen, hence the fallback text.
        String o = Bukkit.getOfflinePlayer(claim.getOwner()).getName();
        String owner = (o != null) ? o : "Unbekannt";

        String desc = (claim.getDescription() != null && !claim.getDescription().isEmpty()) ? claim.getDescription() : "Keine Beschreibung";
        // Only a flag stored as Boolean true counts; null, a string or false all give the off
        // status.
        boolean noEnter = claim.getFlag("player_no_enter") instanceof Boolean b && b;
        String noEnterStatus = noEnter ? "<green>Aktiviert" : "<red>Deaktiviert";

        String name = section.getString("name", "");
        // Example: a name "#%id% in %world%" for claim 12 in world "world" becomes "#12 in world";
        // the lore lines below get the same replacements.
        name = name.replace("%id%", String.valueOf(claim.getId()))
                .replace("%owner%", owner)
                .replace("%area%", String.valueOf(claim.getArea()))
                .replace("%world%", claim.getWorldName())
                .replace("%desc%", desc)
                .replace("%banall_status%", noEnterStatus);
        // An empty result keeps the item's default name.
        if (!name.isEmpty()) {
            meta.displayName(ClaimUtils.color(name));
        }

        List<Component> lore = section.getStringList("lore")
                .stream()
                .map(s -> s.replace("%id%", String.valueOf(claim.getId()))
                        .replace("%owner%", owner)
                        .replace("%area%", String.valueOf(claim.getArea()))
                        .replace("%world%", claim.getWorldName())
                        .replace("%desc%", desc)
                        .replace("%banall_status%", noEnterStatus))
                .map(ClaimUtils::color)
                .toList();
        // With no lore lines configured, the meta's lore is left as it was.
        if (!lore.isEmpty()) {
            meta.lore(lore);
        }

        String action = section.getString("action", "");
        if (!action.isEmpty()) {
            meta.getPersistentDataContainer().set(getActionKey(), PersistentDataType.STRING, action);
        }

        // Only %id% is filled into data, so for claim 12 a data value of "claim:%id%" is stored as
        // "claim:12".
        String dataStr = section.getString("data", "").replace("%id%", String.valueOf(claim.getId()));
        if (!dataStr.isEmpty()) {
            meta.getPersistentDataContainer().set(getDataKey(), PersistentDataType.STRING, dataStr);
        }

        item.setItemMeta(meta);
        inv.setItem(slot, item);
    }
}
