// Stand-in for Paper's org.bukkit.event.player.PlayerDropItemEvent, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.entity.Item;

public class PlayerDropItemEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private final Item drop;

    public PlayerDropItemEvent(Player player, Item drop) { super(player); this.drop = drop; }

    public Item getItemDrop() { return drop; }
}
