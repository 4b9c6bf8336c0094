// Stand-in for Paper's org.bukkit.event.inventory.InventoryDragEvent, not the real API.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * Carries only the inventory, no dragged slots.
 */
public class InventoryDragEvent extends Event implements Cancellable {
    private final Inventory inventory;

    public InventoryDragEvent(Inventory inventory) { this.inventory = inventory; }

    public Inventory getInventory() { return inventory; }
}
