// Stand-in for Paper's org.bukkit.event.entity.ProjectileHitEvent, not the real API.
package org.bukkit.event.entity;

import org.bukkit.event.Event;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.block.Block;

/**
 * No getHitBlockFace, and it extends Event, not EntityEvent as in Paper.
 */
public class ProjectileHitEvent extends Event implements org.bukkit.event.Cancellable {
    private final Projectile projectile;
    private final Entity hitEntity;
    private final Block hitBlock;

    public ProjectileHitEvent(Projectile projectile, Entity hitEntity, Block hitBlock) { super(); this.projectile = projectile; this.hitEntity = hitEntity; this.hitBlock = hitBlock; }

    public Projectile getEntity() { return projectile; }
    public Entity getHitEntity() { return hitEntity; }
    public Block getHitBlock() { return hitBlock; }
}
