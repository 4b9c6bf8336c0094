// Stand-in for Paper's org.bukkit.block.Block, not the real API: a view of one position of a World.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public record Block(World getWorld, int getX, int getY, int getZ) {
    public Material getType() { return getWorld.getType(getX, getY, getZ); }
    public void setType(Material m) { getWorld.setType(getX, getY, getZ, m); }
    public Location getLocation() { return new Location(getWorld, getX, getY, getZ); }
    /**
     * Holds only the material, so facing and the other block properties the game keeps are lost.
     */
    public BlockData getBlockData() { return getType().createBlockData(); }
    public Block getRelative(BlockFace f) { return new Block(getWorld, getX + f.dx, getY + f.dy, getZ + f.dz); }

    public BlockState getState() {
        return switch (getType()) {
            case CHEST, BARREL, FURNACE, HOPPER -> new BlockState.Container(this);
            default -> new BlockState(this);
        };
    }
}
