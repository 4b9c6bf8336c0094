// Stand-in for Paper's org.bukkit.event.player.PlayerItemHeldEvent, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerItemHeldEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    public PlayerItemHeldEvent(Player player) { super(player); }
}
