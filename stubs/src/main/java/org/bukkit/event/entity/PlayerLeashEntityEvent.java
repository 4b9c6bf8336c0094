// Stand-in for Paper's org.bukkit.event.entity.PlayerLeashEntityEvent, not the real API.
package org.bukkit.event.entity;

import org.bukkit.event.Event;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Lacks getLeashHolder, which Paper's event has.
 */
public class PlayerLeashEntityEvent extends Event implements org.bukkit.event.Cancellable {
    private final Entity entity;
    private final Player player;

    public PlayerLeashEntityEvent(Entity entity, Player player) { super(); this.entity = entity; this.player = player; }

    public Entity getEntity() { return entity; }
    public Player getPlayer() { return player; }
}
