/*
 * Builds an inventory whose holder is the menu itself, and supplies helpers that turn YAML
 * sections or direct arguments into items tagged in their persistent data under five
 * plugin-namespaced keys. Subclasses place items in setMenuItems, and open runs that before
 * showing the inventory, so the player never sees it half filled. The keys are created per
 * instance but compare by namespace and name, so other code can use the public getters to read
 * tags written by any menu.
 */
package de.obdalio.plugins.WildClaiming.menus.base;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/**
 * Basis-Logik für alle WildClaiming Menüs.
 * Verwaltet Rahmen, Metadaten-Setup und bietet eine Item-Erstellung aus der Konfiguration.
 */
public abstract class BaseMenu implements InventoryHolder {

    protected final Main plugin;
    protected final Player player;
    protected final Inventory inv;

    // Universelle Schlüssel für die gespeicherten Item-Daten
    protected final NamespacedKey actionKey;
    protected final NamespacedKey dataKey;
    protected final NamespacedKey userKey;
    protected final NamespacedKey flagKey;
    protected final NamespacedKey pageKey; // Für die Seitennavigation

    /**
     * Bukkit only accepts chest sizes that are multiples of 9 up to 54, and other sizes make
     * createInventory throw. The title goes through ClaimUtils.color before use.
     */
    public BaseMenu(Main plugin, Player player, int size, String title) {
        this.plugin = plugin;
        this.player = player;
        this.inv = Bukkit.createInventory(this, size, ClaimUtils.color(title));

        // These key names are what is stored on the items, so renaming one leaves tags written
        // under the old name unreadable through the new key.
        this.actionKey = new NamespacedKey(plugin, "menu_action");
        this.dataKey = new NamespacedKey(plugin, "data_val");
        this.userKey = new NamespacedKey(plugin, "user_uuid");
        this.flagKey = new NamespacedKey(plugin, "flag_id");
        this.pageKey = new NamespacedKey(plugin, "menu_page");
    }

    /**
     * Füllt den Rahmen des Menüs mit namenlosen Platzhaltern (z.B. Glas).
     */
    protected void fillBorder(Material material) {
        // One pane is built and passed to setItem for every border slot. Its empty display name
        // hides the material name on hover.
        ItemStack border = new ItemStack(material);
        ItemMeta meta = border.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.empty());
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            border.setItemMeta(meta);
        }
        for (int i = 0; i < inv.getSize(); i++) {
            // Top row, bottom row, left column and right column. In a 54-slot menu that is 0-8,
            // 45-53, 9, 18, 27, 36 and 17, 26, 35, 44, giving 26 slots, while a 9-slot menu is
            // filled entirely.
            if (i < 9 || i >= inv.getSize() - 9 || i % 9 == 0 || (i + 1) % 9 == 0) {
                inv.setItem(i, border);
            }
        }
    }

    /**
     * Erzeugt ein ItemStack direkt aus einer YAML-Sektion.
     * Unterstützt auch den Besitzer von Spielerköpfen (SkullMeta).
     */
    protected ItemStack createItemFromConfig(ConfigurationSection section) {
        // A missing section yields air, so the caller places an empty slot instead of failing.
        if (section == null) return new ItemStack(Material.AIR);

        String matName = section.getString("material", "AIR");
        Material mat = Material.matchMaterial(matName);
        // An unknown material name also falls back to air, and air has no meta, so the early
        // return below leaves such items untagged.
        if (mat == null) mat = Material.AIR;

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        // Anzeigename
        String name = section.getString("name", "");
        if (!name.isEmpty()) {
            meta.displayName(ClaimUtils.color(name));
        }

        // Lore mit Mehrzeilen-Unterstützung
        List<String> loreLines = section.getStringList("lore");
        if (!loreLines.isEmpty()) {
            meta.lore(loreLines.stream()
                    .map(ClaimUtils::color)
                    .toList());
        }

        // Custom Model Data für Resource Packs
        int customModelData = section.getInt("custom_model_data", 0);
        // Zero, the default, and negative values leave custom model data unset.
        if (customModelData > 0) {
            meta.setCustomModelData(customModelData);
        }

        // Daten-Tags setzen
        setKey(meta, actionKey, section.getString("action"));
        // setKey skips null and empty values, so absent options add no tag rather than an empty
        // string.
        setKey(meta, dataKey, section.getString("data"));
        setKey(meta, flagKey, section.getString("flag"));
        setKey(meta, userKey, section.getString("user"));

        int pageVal = section.getInt("page", -1);
        // The default of -1 means no page. Page 0 is a real first page, hence the >= test.
        if (pageVal >= 0) {
            meta.getPersistentDataContainer().set(pageKey, PersistentDataType.INTEGER, pageVal);
        }

        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);

        // Spielerköpfe: Besitzer aus der UUID in der Konfiguration setzen
        if (meta instanceof SkullMeta skullMeta) {
            String ownerUUIDStr = section.getString("owning_player");
            // The value must parse as a UUID. An unparsable string is swallowed and the head keeps
            // its default skin.
            if (ownerUUIDStr != null && !ownerUUIDStr.isEmpty()) {
                try {
                    // Wichtig: In der YAML muss die UUID als String stehen!
                    UUID uuid = UUID.fromString(ownerUUIDStr);

                    skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(uuid));
                } catch (IllegalArgumentException e) {
                    // Ignorieren, falls die UUID ungültig ist
                }
            }
        }

        // Meta edits only reach the item once they are written back here.
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Erzeugt einen Spielerkopf programmatisch (ohne YAML-Vorlage).
     */
    protected ItemStack createHead(OfflinePlayer p, String name, List<String> lines, String action, String data, UUID user) {
        // Unlike the config path, empty strings are stored as tags here, only HIDE_ATTRIBUTES is
        // added, and no flag or page tag is written. The user UUID is saved in its string form.
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();
        if (meta instanceof SkullMeta skullMeta) {
            if (name != null) skullMeta.displayName(ClaimUtils.color(name));
            if (lines != null) skullMeta.lore(lines.stream().map(ClaimUtils::color).toList());
            if (action != null) skullMeta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, action);
            if (data != null) skullMeta.getPersistentDataContainer().set(dataKey, PersistentDataType.STRING, data);
            if (user != null) skullMeta.getPersistentDataContainer().set(userKey, PersistentDataType.STRING, user.toString());

            skullMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            skullMeta.setOwningPlayer(p);
            head.setItemMeta(skullMeta);
        }
        return head;
    }

    /**
     * Writes a string tag only for non-null, non-empty values, replacing any earlier value under
     * the same key.
     */
    private void setKey(ItemMeta meta, NamespacedKey key, String val) {
        if (val != null && !val.isEmpty()) {
            meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, val);
        }
    }

    public abstract void setMenuItems();

    /**
     * setMenuItems runs on every call, so reopening places the items again in the same inventory.
     * Slots it does not set keep whatever they held before.
     */
    public void open() {
        setMenuItems();
        player.openInventory(inv);
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inv;
    }

    public NamespacedKey getActionKey() { return actionKey; }
    public NamespacedKey getDataKey() { return dataKey; }
    public NamespacedKey getUserKey() { return userKey; }
    public NamespacedKey getFlagKey() { return flagKey; }
    public NamespacedKey getPageKey() { return pageKey; }
}
