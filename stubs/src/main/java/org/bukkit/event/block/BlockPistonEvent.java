// Stand-in for Paper's org.bukkit.event.block.BlockPistonEvent, not the real API.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;

public abstract class BlockPistonEvent extends BlockEvent implements Cancellable {
    private final BlockFace direction;
    private final List<Block> blocks;

    protected BlockPistonEvent(Block piston, List<Block> blocks, BlockFace direction) { super(piston); this.blocks = blocks; this.direction = direction; }

    public BlockFace getDirection() { return direction; }
    public List<Block> getBlocks() { return blocks; }
}
