/*
 * Shows the claim's trusted players on paginated inventory pages. The constructor copies the
 * trusted collection into a fresh list, so changes to the claim while the menu is open do not
 * reach it. setMenuItems draws the border and passes the claim id to renderPagination, and
 * renderItem builds one player item per UUID from the players.template section of the trusted menu
 * config, filling %player%. Every item records the template action, the data string with %id%
 * replaced by the claim id, and the player's UUID under the user key.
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

public class TrustedMenu extends BasePaginatedMenu<UUID> {
    private final Claim claim;
    private final FileConfiguration cfg;

    public TrustedMenu(Main plugin, Player p, Claim c, int page) {
        super(
                plugin,
                p,
                plugin.getConfigManager().getTrustedMenuConfig().getInt("size", 54),
                plugin.getConfigManager().getTrustedMenuConfig().getString("title", "Mitglieder verwalten"),
                page,
                new ArrayList<>(c.getTrusted())
        );
        this.claim = c;
        this.cfg = plugin.getConfigManager().getTrustedMenuConfig();
    }

    @Override
    public void setMenuItems() {
        if (cfg.getBoolean("border.enabled", true)) {
            Material bMat = Material.matchMaterial(cfg.getString("border.material", "GRAY_STAINED_GLASS_PANE"));
            // A material name that does not match falls back to gray glass panes.
            fillBorder(bMat != null ? bMat : Material.GRAY_STAINED_GLASS_PANE);
        }
        renderPagination(cfg, String.valueOf(claim.getId()));
    }

    @Override
    protected void renderItem(int slot, UUID u) {
        ConfigurationSection template = cfg.getConfigurationSection("players.template");
        // A missing template leaves every slot without a player item.
        if (template == null) return;

        OfflinePlayer target = Bukkit.getOfflinePlayer(u);
        // getName returns null for a UUID with no known player, so the fallback text fills
        // %player%.
        String rawName = (target.getName() != null) ? target.getName() : "Unbekannt";

        Material mat = Material.matchMaterial(template.getString("material", "PLAYER_HEAD"));
        ItemStack item = new ItemStack(mat != null ? mat : Material.PLAYER_HEAD);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            int cmd = template.getInt("custom_model_data", 0);
            if (cmd > 0) meta.setCustomModelData(cmd);

            String name = template.getString("name", "").replace("%player%", rawName);
            List<Component> lore = template.getStringList("lore")
                    .stream()
                    .map(s -> s.replace("%player%", rawName))
                    .map(ClaimUtils::color)
                    .toList();

            meta.displayName(ClaimUtils.color(name));
            // The lore is applied even when empty, leaving the item with no lore lines.
            meta.lore(lore);

            String action = template.getString("action", "");
            if (!action.isEmpty()) {
                meta.getPersistentDataContainer().set(getActionKey(), PersistentDataType.STRING, action);
            }

            String dataStr = template.getString("data", "").replace("%id%", String.valueOf(claim.getId()));
            if (!dataStr.isEmpty()) {
                meta.getPersistentDataContainer().set(getDataKey(), PersistentDataType.STRING, dataStr);
            }

            // The UUID goes into persistent data unconditionally, tying the item to its player
            // even when action and data are empty.
            meta.getPersistentDataContainer().set(getUserKey(), PersistentDataType.STRING, u.toString());

            // The skin is only set when the chosen material has SkullMeta, as PLAYER_HEAD does.
            if (meta instanceof SkullMeta skullMeta) {
                skullMeta.setOwningPlayer(target);
            }

            item.setItemMeta(meta);
        }
        inv.setItem(slot, item);
    }
}
