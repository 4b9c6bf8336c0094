// Stand-in for Paper's org.bukkit.event.player.PlayerFishEvent, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.entity.Entity;

/**
 * Has no state or hook, unlike Paper's.
 */
public class PlayerFishEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private final Entity caught;

    public PlayerFishEvent(Player player, Entity caught) { super(player); this.caught = caught; }

    public Entity getCaught() { return caught; }
}
