// Stand-in for Paper's org.bukkit.entity.HumanEntity, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class HumanEntity extends Entity {
    protected HumanEntity(EntityType type, java.util.UUID uuid, Location location) { super(type, uuid, location); }
}
