// Stand-in for Paper's org.bukkit.inventory.PlayerInventory, not the real API: a main hand, an off
// hand and the other slots.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public class PlayerInventory {
    private ItemStack mainHand = new ItemStack(Material.AIR);
    private ItemStack offHand = new ItemStack(Material.AIR);
    private final List<ItemStack> stored = new ArrayList<>();

    public ItemStack getItemInMainHand() { return mainHand; }
    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInMainHand(ItemStack item) { mainHand = item; }

    public void addItem(ItemStack... items) { stored.addAll(List.of(items)); }

    public boolean contains(Material m) {
        return mainHand.getType() == m || offHand.getType() == m || stored.stream().anyMatch(i -> i.getType() == m);
    }
}
