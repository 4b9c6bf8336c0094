// Stand-in for Paper's org.bukkit.entity.Egg, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Egg extends Projectile {
    public Egg(EntityType type, Location location) { super(type, location); }
}
