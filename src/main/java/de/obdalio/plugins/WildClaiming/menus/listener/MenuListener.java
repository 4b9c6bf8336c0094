/*
 * Stops item moves in any inventory held by a BaseMenu and turns clicks on tagged items into menu
 * actions. onClick reads an action string and a flag marker from the item's persistent data, using
 * keys the menu supplies, and passes both with the click type to the menu manager's handleAction.
 */
package de.obdalio.plugins.WildClaiming.menus.listener;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.menus.base.BaseMenu;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class MenuListener implements Listener {

    private final Main plugin;

    public MenuListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder() instanceof BaseMenu menu)) return;
        // A click outside any inventory window has no clicked inventory and is left uncancelled.
        if (e.getClickedInventory() == null) return;

        // Cancelling before the item checks also blocks clicks on empty slots and in the player's
        // own inventory while the menu is open.
        e.setCancelled(true);

        ItemStack item = e.getCurrentItem();
        if (item == null || !item.hasItemMeta()) return;

        Player p = (Player) e.getWhoClicked();

        String action = item.getItemMeta().getPersistentDataContainer()
                .get(menu.getActionKey(), PersistentDataType.STRING);
        boolean hasFlag = item.getItemMeta().getPersistentDataContainer()
                .has(menu.getFlagKey(), PersistentDataType.STRING);

        // An item with neither the flag marker nor an action other than "none" does nothing; an
        // item with only the flag marker is forwarded as "none".
        if (!hasFlag && (action == null || action.equals("none"))) return;

        plugin.getMenuManager().handleAction(p,
                action != null ? action : "none", item, menu, e.getClick());
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (e.getInventory().getHolder() instanceof BaseMenu) e.setCancelled(true);
    }
}
