// Stand-in for Paper's org.bukkit.event.player.PlayerJoinEvent, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    public PlayerJoinEvent(Player player) { super(player); }

}
