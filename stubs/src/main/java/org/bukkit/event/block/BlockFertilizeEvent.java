// Stand-in for Paper's org.bukkit.event.block.BlockFertilizeEvent, not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.block.BlockState;
import java.util.List;

public class BlockFertilizeEvent extends BlockEvent implements org.bukkit.event.Cancellable {
    private final Player player;
    private final List<BlockState> blocks;

    public BlockFertilizeEvent(Block block, Player player, List<BlockState> blocks) { super(block); this.player = player; this.blocks = blocks; }

    public Player getPlayer() { return player; }
    public List<BlockState> getBlocks() { return blocks; }
}
