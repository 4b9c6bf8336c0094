// Stand-in for Paper's org.bukkit.event.block.BlockFadeEvent, not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class BlockFadeEvent extends BlockEvent implements org.bukkit.event.Cancellable {
    private final BlockState newState;

    public BlockFadeEvent(Block block, BlockState newState) { super(block); this.newState = newState; }

    public BlockState getNewState() { return newState; }
}
