// Stand-in for Paper's org.bukkit.entity.Villager, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Villager extends Entity {
    public Villager(EntityType type, Location location) { super(type, location); }
}
