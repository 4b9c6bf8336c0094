// Stand-in for Paper's org.bukkit.entity.Trident, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Trident extends Projectile {
    public Trident(EntityType type, Location location) { super(type, location); }
}
