// Stand-in for Paper's org.bukkit.event.player.PlayerQuitEvent, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player player) { super(player); }

}
