/*
 * Shows the claim's flags as a paginated inventory, one item per flag key. The constructor takes
 * the keys directly under the flags section of the flags config and keeps those whose enabled
 * value is true. Since getBoolean defaults to false, a key without enabled is hidden, and a
 * missing flags section gives an empty list. setMenuItems draws the border and hands the config
 * and claim id to renderPagination, while renderItem draws a single flag into the slot it
 * receives, showing its value and permission state and tagging it with claim id, flag key and
 * page.
 */
package de.obdalio.plugins.WildClaiming.menus.impl;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.menus.base.BasePaginatedMenu;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class FlagMenu extends BasePaginatedMenu<String> {
    private final Claim claim;
    private final FileConfiguration cfg;
    private final ConfigurationSection flagsSection;

    public FlagMenu(Main plugin, Player p, Claim c, int page) {
        super(
                plugin,
                p,
                plugin.getConfigManager().getFlagMenuConfig().getInt("size", 54),
                plugin.getConfigManager().getFlagMenuConfig().getString("title", "Flags"),
                page,
                // only flags that are enabled in the flags config
                (plugin.getConfigManager().getFlagsConfig().getConfigurationSection("flags") != null
                        ? plugin.getConfigManager()
                        .getFlagsConfig()
                        .getConfigurationSection("flags")
                        .getKeys(false)
                        .stream()
                        .filter(k -> plugin.getConfigManager()
                                .getFlagsConfig()
                                .getBoolean("flags." + k + ".enabled"))
                        .toList()
                        : new ArrayList<>())
        );
        this.claim = c;
        this.cfg = plugin.getConfigManager().getFlagMenuConfig();
        this.flagsSection = plugin.getConfigManager().getFlagsConfig().getConfigurationSection("flags");
    }

    @Override
    public void setMenuItems() {
        if (cfg.getBoolean("border.enabled", true)) {
            Material bMat = Material.matchMaterial(cfg.getString("border.material", "GRAY_STAINED_GLASS_PANE"));
            // An unmatched material falls back to gray glass panes instead of dropping the border.
            fillBorder(bMat != null ? bMat : Material.GRAY_STAINED_GLASS_PANE);
        }
        renderPagination(cfg, String.valueOf(claim.getId()));
    }

    @Override
    protected void renderItem(int slot, String key) {
        ConfigurationSection flagCfg = flagsSection.getConfigurationSection(key);
        // A key in the list that lacks its own section draws nothing, leaving the slot untouched.
        if (flagCfg == null) return;

        Object val = claim.getFlag(key);
        boolean hasPermission = ClaimUtils.hasFlagPermission(player, key);

        String stateDisplay;
        // Only a type of TEXT, in any letter case, shows the raw value; any other or missing type
        // goes through getStatusDisplay. Example: a TEXT value Hello gives <white>"Hello" with the
        // default format, while null or an empty string gives the not-set text.
        if (flagCfg.getString("type", "BOOLEAN").equalsIgnoreCase("TEXT")) {
            stateDisplay = (val != null && !val.toString().isEmpty())
                    ? cfg.getString("item_format.text_format", "<white>\"%val%\"").replace("%val%", val.toString())
                    : cfg.getString("item_format.text_not_set", "<italic><gray>Nicht gesetzt");
        } else {
            stateDisplay = ClaimUtils.getStatusDisplay(val);
        }

        List<Component> lore = new ArrayList<>();
        lore.add(ClaimUtils.color("<gray>" + flagCfg.getString("description")));
        lore.add(Component.empty());
        lore.add(ClaimUtils.color(cfg.getString("item_format.state_prefix", "<gray>Status: ") + stateDisplay));
        lore.add(Component.empty());

        // With permission the lore ends in the left and right click hints. Without it, a single
        // no-permission line replaces them, and the material below switches as well.
        if (hasPermission) {
            lore.add(ClaimUtils.color(cfg.getString("item_format.click_left", "<yellow>Linksklick: <white>Ändern")));
            lore.add(ClaimUtils.color(cfg.getString("item_format.click_right", "<yellow>Rechtsklick: <white>Reset")));
        } else {
            lore.add(ClaimUtils.color(cfg.getString("item_format.no_permission_lore", "<red>Keine Berechtigung!")));
        }

        Material mat = Material.matchMaterial(hasPermission
                ? flagCfg.getString("material", "PAPER")
                : cfg.getString("item_format.no_permission_material", "GRAY_DYE"));
        // If neither the flag material nor the no-permission material matches, PAPER is used.
        ItemStack item = new ItemStack(mat != null ? mat : Material.PAPER);
        ItemMeta m = item.getItemMeta();
        // Without meta the bare item is still placed, with no name, lore or tags.
        if (m != null) {
            int cmd = flagCfg.getInt("custom_model_data", 0);
            if (cmd > 0) m.setCustomModelData(cmd);
            m.displayName(ClaimUtils.color("<gold>" + flagCfg.getString("name")));
            m.lore(lore);

            PersistentDataContainer pdc = m.getPersistentDataContainer();
            // Every flag item gets the fixed action flag_item, so one action string covers all
            // flags. The flag key and the page it was drawn on sit under separate keys and tell
            // the items apart.
            pdc.set(getActionKey(), PersistentDataType.STRING, "flag_item");
            pdc.set(getDataKey(), PersistentDataType.STRING, String.valueOf(claim.getId()));
            pdc.set(getFlagKey(), PersistentDataType.STRING, key);
            pdc.set(getPageKey(), PersistentDataType.INTEGER, page);

            // enabled boolean flags get an enchantment glint
            if (val instanceof Boolean b && b) {
                m.addEnchant(Enchantment.LUCK_OF_THE_SEA, 1, true);
                // Hiding enchants keeps the enchantment line out of the tooltip so only the glint
                // shows. The true argument lets level 1 be added regardless of the enchantment's
                // item restrictions.
                m.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
            item.setItemMeta(m);
        }
        inv.setItem(slot, item);
    }
}
