// Stand-in for Paper's org.bukkit.event.vehicle.VehicleEntityCollisionEvent, not the real API.
package org.bukkit.event.vehicle;

import org.bukkit.event.Event;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;

/**
 * No pickup or collision cancelling flags, unlike Paper.
 */
public class VehicleEntityCollisionEvent extends Event implements org.bukkit.event.Cancellable {
    private final Vehicle vehicle;
    private final Entity entity;

    public VehicleEntityCollisionEvent(Vehicle vehicle, Entity entity) { super(); this.vehicle = vehicle; this.entity = entity; }

    public Vehicle getVehicle() { return vehicle; }
    public Entity getEntity() { return entity; }
}
