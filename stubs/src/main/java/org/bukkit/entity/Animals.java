// Stand-in for Paper's org.bukkit.entity.Animals, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Animals extends Entity {
    public Animals(EntityType type, Location location) { super(type, location); }
}
