// Stand-in for Paper's org.bukkit.inventory.PlayerInventory, not the real API: a main hand, an off
// hand and the other slots, one stack each.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;

public class PlayerInventory {
    private ItemStack mainHand = new ItemStack(Material.AIR);
    private ItemStack offHand = new ItemStack(Material.AIR);
    private final List<ItemStack> stored = new ArrayList<>();

    public ItemStack getItemInMainHand() { return mainHand; }
    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInMainHand(ItemStack item) { mainHand = item; }

    /** Stores what fits in the 36 slots; what does not is handed back by its index in items. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // Equal stacks never merge here and the hands lie outside the 36, unlike Paper.
            if (stored.size() < 36) stored.add(items[i]); else left.put(i, items[i]);
        }
        return left;
    }

    public boolean contains(Material m) {
        return mainHand.getType() == m || offHand.getType() == m || stored.stream().anyMatch(i -> i.getType() == m);
    }
}
