// Stand-in for Paper's org.bukkit.event.player.PlayerBucketEmptyEvent, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.block.Block;

/**
 * No bucket, block face or clicked block.
 */
public class PlayerBucketEmptyEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private final Block block;

    public PlayerBucketEmptyEvent(Player player, Block block) { super(player); this.block = block; }

    public Block getBlock() { return block; }
}
