// Stand-in for Paper's org.bukkit.entity.EnderPearl, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderPearl extends Projectile {
    public EnderPearl(EntityType type, Location location) { super(type, location); }
}
