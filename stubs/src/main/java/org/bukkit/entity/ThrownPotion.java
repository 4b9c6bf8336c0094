// Stand-in for Paper's org.bukkit.entity.ThrownPotion, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class ThrownPotion extends Projectile {
    public ThrownPotion(EntityType type, Location location) { super(type, location); }
}
