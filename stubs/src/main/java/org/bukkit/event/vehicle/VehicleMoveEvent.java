// Stand-in for Paper's org.bukkit.event.vehicle.VehicleMoveEvent, not the real API.
package org.bukkit.event.vehicle;

import org.bukkit.event.Event;
import org.bukkit.Location;
import org.bukkit.entity.Vehicle;

/**
 * Extends Event, not VehicleEvent as in Paper.
 */
public class VehicleMoveEvent extends Event {
    private final Vehicle vehicle;
    private final Location from;
    private final Location to;

    public VehicleMoveEvent(Vehicle vehicle, Location from, Location to) { super(); this.vehicle = vehicle; this.from = from; this.to = to; }

    public Vehicle getVehicle() { return vehicle; }
    public Location getFrom() { return from; }
    public Location getTo() { return to; }
}
