// Stand-in for Paper's org.bukkit.entity.Monster, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends Entity {
    public Monster(EntityType type, Location location) { super(type, location); }
}
