// Stand-in for Paper's io.papermc.paper.event.entity.EntityMoveEvent, not the real API.
package io.papermc.paper.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Unlike Paper's event, this one has no setFrom or setTo, so a listener cannot change where the
 * entity moves.
 */
public class EntityMoveEvent extends Event implements Cancellable {
    private final Entity entity;
    private final Location from, to;

    public EntityMoveEvent(Entity entity, Location from, Location to) { this.entity = entity; this.from = from; this.to = to; }

    public Entity getEntity() { return entity; }
    public Location getFrom() { return from; }
    public Location getTo() { return to; }
}
