// Stand-in for Paper's org.bukkit.entity.Entity, not the real API; a plain class that is also the
// implementation.
package org.bukkit.entity;

import io.papermc.paper.entity.TeleportFlag;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

public class Entity {
    private final EntityType type;
    private final UUID uuid;
    protected Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private final List<Entity> passengers = new ArrayList<>();
    private boolean removed;


    public Entity(EntityType type, Location location) { this(type, UUID.randomUUID(), location); }

    protected Entity(EntityType type, UUID uuid, Location location) { this.type = type; this.uuid = uuid; this.location = location.clone(); }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public Vector getVelocity() { return velocity; }
    public void setVelocity(Vector v) { velocity = v; }
    public List<Entity> getPassengers() { return passengers; }
    public void remove() { removed = true; location.getWorld().getEntities().remove(this); }
    public boolean isDead() { return removed; }

    public CompletableFuture<Boolean> teleportAsync(Location to) { return teleportAsync(to, PlayerTeleportEvent.TeleportCause.PLUGIN); }

    /** As on Paper, an entity with passengers stays where it is unless they are retained. */
    public CompletableFuture<Boolean> teleportAsync(Location to, PlayerTeleportEvent.TeleportCause cause, TeleportFlag... flags) {
        if (!passengers.isEmpty() && !List.of(flags).contains(TeleportFlag.EntityState.RETAIN_PASSENGERS)) return CompletableFuture.completedFuture(false);
        // The future is already complete when returned, unlike Paper, where an entity teleport may
        // finish on a later tick.
        location = to.clone();
        return CompletableFuture.completedFuture(true);
    }

}
