// Stand-in for Paper's org.bukkit.entity.Projectile, not the real API; the shooter is an Entity
// here, where Paper names a ProjectileSource.
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity {
    private Entity shooter;

    public Projectile(EntityType type, Location location) { super(type, location); }

    public Entity getShooter() { return shooter; }
    public void setShooter(Entity s) { shooter = s; }
}
