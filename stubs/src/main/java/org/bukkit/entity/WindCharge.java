// Stand-in for Paper's org.bukkit.entity.WindCharge, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class WindCharge extends Projectile {
    public WindCharge(EntityType type, Location location) { super(type, location); }
}
