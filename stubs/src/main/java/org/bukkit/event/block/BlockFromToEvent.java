// Stand-in for Paper's org.bukkit.event.block.BlockFromToEvent, not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockFromToEvent extends BlockEvent implements org.bukkit.event.Cancellable {
    private final Block to;

    public BlockFromToEvent(Block block, Block to) { super(block); this.to = to; }

    public Block getToBlock() { return to; }
}
