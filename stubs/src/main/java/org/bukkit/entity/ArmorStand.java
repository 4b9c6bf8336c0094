// Stand-in for Paper's org.bukkit.entity.ArmorStand, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {
    public ArmorStand(EntityType type, Location location) { super(type, location); }
}
