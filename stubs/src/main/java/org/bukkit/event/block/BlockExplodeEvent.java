// Stand-in for Paper's org.bukkit.event.block.BlockExplodeEvent, not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import java.util.List;

public class BlockExplodeEvent extends BlockEvent implements org.bukkit.event.Cancellable {
    private final List<Block> blocks;

    public BlockExplodeEvent(Block block, List<Block> blocks) { super(block); this.blocks = blocks; }

    public List<Block> blockList() { return blocks; }
}
