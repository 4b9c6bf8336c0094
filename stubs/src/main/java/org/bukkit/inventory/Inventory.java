// Stand-in for Paper's org.bukkit.inventory.Inventory, not the real API: a holder, a title and its
// slots.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    /**
     * Any size is taken here; Paper's createInventory wants a multiple of 9 up to 54.
     */
    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder; this.title = title; this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public Component title() { return title; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : null; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
}
