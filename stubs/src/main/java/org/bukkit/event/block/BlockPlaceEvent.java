// Stand-in for Paper's org.bukkit.event.block.BlockPlaceEvent, not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockPlaceEvent extends BlockEvent implements org.bukkit.event.Cancellable {
    private final Player player;

    public BlockPlaceEvent(Block block, Player player) { super(block); this.player = player; }

    public Player getPlayer() { return player; }
}
