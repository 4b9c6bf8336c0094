/*
 * Builds the top-level claim menu, whose buttons depend on where the player stands and on a shovel
 * cooldown. setMenuItems looks up the claim at the player's location and places my_claims. It then
 * places one of create_claim, manage_claim or info_claim, and finally one of two tool items.
 * placeItem reads a config section per key, fills %id%, %owner% and %time%, and tags the item with
 * an action and data string, using the caller's defaults when the config has none.
 */
package de.obdalio.plugins.WildClaiming.menus.impl;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.menus.base.BaseMenu;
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

public class MainMenu extends BaseMenu {
    private final FileConfiguration cfg;

    public MainMenu(Main plugin, Player p) {
        super(
                plugin,
                p,
                plugin.getConfigManager().getMainMenuConfig().getInt("size", 27),
                plugin.getConfigManager().getMainMenuConfig().getString("title", "Claim Hauptmenü")
        );
        this.cfg = plugin.getConfigManager().getMainMenuConfig();
    }

    @Override
    public void setMenuItems() {
        if (cfg.getBoolean("border.enabled", true)) {
            Material bMat = Material.matchMaterial(cfg.getString("border.material", "GRAY_STAINED_GLASS_PANE"));
            // An unmatched border material skips the border instead of using a fallback.
            if (bMat != null) fillBorder(bMat);
        }

        Claim c = plugin.getClaimManager().getClaimAt(player.getLocation());

        placeItem("my_claims", c, null, "open_list", null);

        if (c == null) {
            placeItem("create_claim", null, null, "execute_create", null);
        } else if (c.getOwner().equals(player.getUniqueId()) || player.hasPermission("claimsystem.admin")) {
            placeItem("manage_claim", c, null, "open_dashboard", String.valueOf(c.getId()));
        } else {
            placeItem("info_claim", c, null, "none", null);
        }

        // The cooldown map holds the last shovel time in milliseconds per player. No entry reads
        // as 0, which makes diff far above the limit, so the tool shows as available.
        long last = plugin.getMenuManager().getShovelCooldown().getOrDefault(player.getUniqueId(), 0L);
        long diff = System.currentTimeMillis() - last;

        // shovel cooldown of five minutes
        if (diff < 300000) {
            long rem = 300000 - diff;
            // Example: 125000 ms left is 125 seconds, giving "02:05".
            String time = String.format("%02d:%02d", (rem / 1000) / 60, (rem / 1000) % 60);
            placeItem("tool_cooldown", null, time, "none", null);
        } else {
            placeItem("tool_available", null, null, "get_shovel", null);
        }
    }

    private void placeItem(String path, Claim c, String time, String defaultAction, String defaultData) {
        ConfigurationSection section = cfg.getConfigurationSection("items." + path);
        if (section == null) return;

        int slot = section.getInt("slot", -1);
        if (slot == -1) return;

        Material mat = Material.matchMaterial(section.getString("material", "STONE"));
        ItemStack item = new ItemStack(mat != null ? mat : Material.STONE);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        int cmd = section.getInt("custom_model_data", 0);
        if (cmd > 0) meta.setCustomModelData(cmd);

        String name = section.getString("name", "");
        List<String> rawLore = section.getStringList("lore");

        // With no claim, the owner falls back to the fixed text and the id to "0".
        String ownerName = (c != null) ? ClaimUtils.getPlayerName(c.getOwner()) : "Unbekannt";
        String claimId = (c != null) ? String.valueOf(c.getId()) : "0";

        name = name.replace("%id%", claimId).replace("%owner%", ownerName);
        // %time% is only filled for the cooldown item; elsewhere a literal %time% stays in the
        // text.
        if (time != null) name = name.replace("%time%", time);

        List<Component> lore = rawLore.stream()
                .map(s -> {
                    String updated = s.replace("%id%", claimId).replace("%owner%", ownerName);
                    if (time != null) updated = updated.replace("%time%", time);
                    return ClaimUtils.color(updated);
                })
                .toList();

        // The name is applied even when the configured name is empty.
        meta.displayName(ClaimUtils.color(name));
        if (!lore.isEmpty()) meta.lore(lore);

        // A configured action wins over the default. A manage_claim section without an action
        // still gets open_dashboard.
        String action = section.getString("action", defaultAction != null ? defaultAction : "");
        if (!action.isEmpty()) {
            meta.getPersistentDataContainer().set(getActionKey(), PersistentDataType.STRING, action);
        }

        String dataStr = section.getString("data", defaultData != null ? defaultData : "");
        // %id% in data is only replaced when a claim exists; for create_claim a configured %id%
        // stays literal.
        if (c != null && !dataStr.isEmpty()) {
            dataStr = dataStr.replace("%id%", claimId);
        }
        if (!dataStr.isEmpty()) {
            meta.getPersistentDataContainer().set(getDataKey(), PersistentDataType.STRING, dataStr);
        }

        item.setItemMeta(meta);
        inv.setItem(slot, item);
    }
}
