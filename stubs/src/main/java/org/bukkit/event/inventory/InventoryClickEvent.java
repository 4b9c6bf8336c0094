// Stand-in for Paper's org.bukkit.event.inventory.InventoryClickEvent, not the real API: a click
// on a slot of the top inventory the player has open.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final Player who;
    private final Inventory top;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(Player who, Inventory top, int slot, ClickType click) { this.who = who; this.top = top; this.slot = slot; this.click = click; }

    public HumanEntity getWhoClicked() { return who; }
    public Inventory getInventory() { return top; }
    /**
     * Slots past the top give null here; Paper returns the player's own inventory there.
     */
    public Inventory getClickedInventory() { return slot >= 0 && slot < top.getSize() ? top : null; }
    public ItemStack getCurrentItem() { return top.getItem(slot); }
    public ClickType getClick() { return click; }
}
