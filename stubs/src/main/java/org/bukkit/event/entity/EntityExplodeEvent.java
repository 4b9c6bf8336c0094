// Stand-in for Paper's org.bukkit.event.entity.EntityExplodeEvent, not the real API.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityExplodeEvent extends Event implements Cancellable {
    private final Entity entity;
    private final Location location;
    private final List<Block> blocks;
    private float yield;

    public EntityExplodeEvent(Entity entity, Location location, List<Block> blocks, float yield) {
        this.entity = entity; this.location = location; this.blocks = blocks; this.yield = yield;
    }

    public Entity getEntity() { return entity; }
    public Location getLocation() { return location; }
    public List<Block> blockList() { return blocks; }
    /**
     * The yield can be set but not read back here, whereas Bukkit also offers getYield.
     */
    public void setYield(float yield) { this.yield = yield; }
}
