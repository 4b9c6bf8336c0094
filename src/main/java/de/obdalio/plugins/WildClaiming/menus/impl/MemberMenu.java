/*
 * Lists a claim's members as paginated player items. The constructor copies the claim's member
 * collection into a new list, so the menu works on a snapshot taken when it opens. setMenuItems
 * draws the border and calls renderPagination with the claim id, and renderItem turns one UUID
 * into an item from the players.template config section, filling %player% with the player's name.
 * Each item is tagged with the template's action, its data with %id% filled, and the member's UUID
 * under the user key.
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

public class MemberMenu extends BasePaginatedMenu<UUID> {
    private final Claim claim;
    private final FileConfiguration cfg;

    public MemberMenu(Main plugin, Player p, Claim c, int page) {
        super(
                plugin,
                p,
                plugin.getConfigManager().getMemberMenuConfig().getInt("size", 54),
                plugin.getConfigManager().getMemberMenuConfig().getString("title", "Helfer verwalten"),
                page,
                new ArrayList<>(c.getMembers())
        );
        this.claim = c;
        this.cfg = plugin.getConfigManager().getMemberMenuConfig();
    }

    @Override
    public void setMenuItems() {
        if (cfg.getBoolean("border.enabled", true)) {
            Material bMat = Material.matchMaterial(cfg.getString("border.material", "GRAY_STAINED_GLASS_PANE"));
            // An unmatched border material falls back to gray glass panes.
            fillBorder(bMat != null ? bMat : Material.GRAY_STAINED_GLASS_PANE);
        }
        renderPagination(cfg, String.valueOf(claim.getId()));
    }

    @Override
    protected void renderItem(int slot, UUID u) {
        ConfigurationSection template = cfg.getConfigurationSection("players.template");
        // Without a template, no member item is drawn at all.
        if (template == null) return;

        OfflinePlayer target = Bukkit.getOfflinePlayer(u);
        // The name is null for players the server has never seen, so the fallback text is shown
        // instead.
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
            // Lore is set even when the template has none, giving an empty lore list.
            meta.lore(lore);

            String action = template.getString("action", "");
            if (!action.isEmpty()) {
                meta.getPersistentDataContainer().set(getActionKey(), PersistentDataType.STRING, action);
            }

            String dataStr = template.getString("data", "").replace("%id%", String.valueOf(claim.getId()));
            if (!dataStr.isEmpty()) {
                meta.getPersistentDataContainer().set(getDataKey(), PersistentDataType.STRING, dataStr);
            }

            // The UUID is stored whether or not an action is configured, so the item always
            // identifies its member.
            meta.getPersistentDataContainer().set(getUserKey(), PersistentDataType.STRING, u.toString());

            // Only a material whose meta is SkullMeta, such as PLAYER_HEAD, gets the member's
            // skin; other materials keep their normal look.
            if (meta instanceof SkullMeta skullMeta) {
                skullMeta.setOwningPlayer(target);
            }

            item.setItemMeta(meta);
        }
        inv.setItem(slot, item);
    }
}
