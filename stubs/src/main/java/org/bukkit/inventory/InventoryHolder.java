// Stand-in for Paper's org.bukkit.inventory.InventoryHolder, not the real API.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
