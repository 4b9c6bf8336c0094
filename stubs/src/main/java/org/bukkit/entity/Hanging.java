// Stand-in for Paper's org.bukkit.entity.Hanging, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Hanging extends Entity {
    public Hanging(EntityType type, Location location) { super(type, location); }
}
