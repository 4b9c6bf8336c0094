// Stand-in for Paper's org.bukkit.block.BlockState, not the real API; a container's state is an
// InventoryHolder, as in the game.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class BlockState {
    private final Block block;
    private Material type;

    public BlockState(Block block) { this.block = block; this.type = block.getType(); }
    public BlockState(Block block, Material type) { this.block = block; this.type = type; }

    public Block getBlock() { return block; }
    public org.bukkit.Location getLocation() { return block.getLocation(); }
    public Material getType() { return type; }

    public static class Container extends BlockState implements InventoryHolder {
        /**
         * Every container gets 27 slots here, though in the game a hopper has 5 and a furnace 3.
         */
        private final Inventory inventory = new Inventory(this, 27, null);

        public Container(Block block) { super(block); }

        @Override
        public Inventory getInventory() { return inventory; }
    }
}
