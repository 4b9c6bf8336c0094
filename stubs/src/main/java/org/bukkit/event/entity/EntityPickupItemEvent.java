// Stand-in for Paper's org.bukkit.event.entity.EntityPickupItemEvent, not the real API.
package org.bukkit.event.entity;

import org.bukkit.event.Event;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

public class EntityPickupItemEvent extends Event implements org.bukkit.event.Cancellable {
    private final Entity entity;
    private final Item item;

    public EntityPickupItemEvent(Entity entity, Item item) { super(); this.entity = entity; this.item = item; }

    public Entity getEntity() { return entity; }
    public Item getItem() { return item; }
}
