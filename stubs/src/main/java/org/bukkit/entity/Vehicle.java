// Stand-in for Paper's org.bukkit.entity.Vehicle, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Vehicle extends Entity {
    public Vehicle(EntityType type, Location location) { super(type, location); }
}
