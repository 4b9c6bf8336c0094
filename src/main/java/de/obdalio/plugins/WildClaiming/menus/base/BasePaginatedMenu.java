package de.obdalio.plugins.WildClaiming.menus.base;

import de.obdalio.plugins.WildClaiming.Main;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Erweiterung von BaseMenu für Menüs mit dynamischen Listen und Seitenwechsel.
 */
public abstract class BasePaginatedMenu<T> extends BaseMenu {

    /**
     * Zero-based: page 0 shows the first slots.size() entries.
     */
    protected int page;
    protected List<T> dataList;

    public BasePaginatedMenu(Main plugin, Player player, int size, String title, int page, List<T> dataList) {
        super(plugin, player, size, title);
        this.page = page;
        this.dataList = dataList;
    }

    /**
     * Berechnet und zeichnet alle Elemente, Pfeile und den Zurück-Button.
     */
    protected void renderPagination(FileConfiguration cfg, String contextId) {
        // Hinweis-Item, wenn gar keine Daten vorhanden sind
        if (dataList.isEmpty()) {
            // Without a slot in the config the hint goes to slot 22. Rendering continues, so the
            // back button still appears.
            ConfigurationSection emptySec = cfg.getConfigurationSection("empty_item");
            if (emptySec != null) {
                inv.setItem(emptySec.getInt("slot", 22), createItemFromConfig(emptySec));
            }
        }

        List<Integer> slots = cfg.getIntegerList("pagination.slots");
        // Without slots, the arrows and the back button are skipped too.
        if (slots.isEmpty()) return; // Schutzblock

        int entriesPerPage = slots.size();
        int start = page * entriesPerPage;
        // Example: 7 slots, page 2, 20 entries gives start 14 and end 20, so 6 items are drawn. If
        // page lies past the data, end is below start and nothing is drawn.
        int end = Math.min(start + entriesPerPage, dataList.size());

        // 1. Paginierte Daten auf ihre Slots verteilen
        for (int i = 0; i < (end - start); i++) {
            renderItem(slots.get(i), dataList.get(start + i));
        }

        // 2. Vorwärts/Rückwärts Pfeile basierend auf der Seitenzahl berechnen
        if (page > 0) placeNavigation(cfg, "previous", page - 1, contextId);
        // A next arrow only appears when entries remain after this page.
        if (end < dataList.size()) placeNavigation(cfg, "next", page + 1, contextId);

        // 3. Zurück-Button platzieren
        ConfigurationSection back = cfg.getConfigurationSection("navigation.back");
        if (back != null) {
            ItemStack backItem = createItemFromConfig(back);
            ItemMeta meta = backItem.getItemMeta();
            // Setzt die ID der betrachteten Sache (z.B. die ID des Grundstücks für den BanMenu-Zurück-Knopf)
            if (meta != null && contextId != null) {
                // contextId overwrites any data value the back section set in the config.
                meta.getPersistentDataContainer().set(getDataKey(), PersistentDataType.STRING, contextId);
                backItem.setItemMeta(meta);
            }
            inv.setItem(back.getInt("slot", 49), backItem);
        }
    }

    private void placeNavigation(FileConfiguration cfg, String type, int targetPage, String contextId) {
        ConfigurationSection section = cfg.getConfigurationSection("navigation." + type);
        if (section == null) return;

        ItemStack item = createItemFromConfig(section);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            // 1. Zielseite speichern
            meta.getPersistentDataContainer().set(getPageKey(), PersistentDataType.INTEGER, targetPage);

            // 2. ID des kontextuellen Menüs speichern (z.B. die ID des Grundstücks)
            if (contextId != null) {
                meta.getPersistentDataContainer().set(getDataKey(), PersistentDataType.STRING, contextId);
            }

            item.setItemMeta(meta);
        }

        // Without a slot key, getInt returns 0, the top-left slot.
        inv.setItem(section.getInt("slot"), item);
    }

    /**
     * Abstrakte Render-Methode: Jedes Kind-Menü muss definieren, wie das Datenobjekt gezeichnet wird.
     */
    protected abstract void renderItem(int slot, T data);
}
