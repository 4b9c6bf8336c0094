// Stand-in for Paper's org.bukkit.entity.ItemFrame, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class ItemFrame extends Hanging {
    public ItemFrame(EntityType type, Location location) { super(type, location); }
}
