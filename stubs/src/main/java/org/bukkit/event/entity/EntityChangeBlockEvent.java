// Stand-in for Paper's org.bukkit.event.entity.EntityChangeBlockEvent, not the real API.
package org.bukkit.event.entity;

import org.bukkit.event.Event;
import org.bukkit.entity.Entity;
import org.bukkit.block.Block;

public class EntityChangeBlockEvent extends Event implements org.bukkit.event.Cancellable {
    private final Entity entity;
    private final Block block;

    public EntityChangeBlockEvent(Entity entity, Block block) { super(); this.entity = entity; this.block = block; }

    public Entity getEntity() { return entity; }
    public Block getBlock() { return block; }
}
