// Stand-in for Paper's org.bukkit.event.entity.CreatureSpawnEvent, not the real API.
package org.bukkit.event.entity;

import org.bukkit.event.Event;
import org.bukkit.entity.Entity;
import org.bukkit.Location;

public class CreatureSpawnEvent extends Event implements org.bukkit.event.Cancellable {
    private final Entity entity;

    public CreatureSpawnEvent(Entity entity) { super(); this.entity = entity; }

    public Entity getEntity() { return entity; }
    public Location getLocation() { return entity.getLocation(); }
}
