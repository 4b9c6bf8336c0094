// Stand-in for Paper's org.bukkit.event.entity.ExplosionPrimeEvent, not the real API.
package org.bukkit.event.entity;

import org.bukkit.event.Event;
import org.bukkit.entity.Entity;

public class ExplosionPrimeEvent extends Event implements org.bukkit.event.Cancellable {
    private final Entity entity;

    public ExplosionPrimeEvent(Entity entity) { super(); this.entity = entity; }

    public Entity getEntity() { return entity; }
}
