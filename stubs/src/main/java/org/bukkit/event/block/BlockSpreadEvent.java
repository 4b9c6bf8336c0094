// Stand-in for Paper's org.bukkit.event.block.BlockSpreadEvent, not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockSpreadEvent extends BlockEvent implements org.bukkit.event.Cancellable {
    private final Block source;

    public BlockSpreadEvent(Block block, Block source) { super(block); this.source = source; }

    public Block getSource() { return source; }
}
