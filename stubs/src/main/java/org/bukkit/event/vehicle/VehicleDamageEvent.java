// Stand-in for Paper's org.bukkit.event.vehicle.VehicleDamageEvent, not the real API.
package org.bukkit.event.vehicle;

import org.bukkit.event.Event;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;

/**
 * Has no damage amount, unlike Paper's getDamage and setDamage.
 */
public class VehicleDamageEvent extends Event implements org.bukkit.event.Cancellable {
    private final Vehicle vehicle;
    private final Entity attacker;

    public VehicleDamageEvent(Vehicle vehicle, Entity attacker) { super(); this.vehicle = vehicle; this.attacker = attacker; }

    public Vehicle getVehicle() { return vehicle; }
    public Entity getAttacker() { return attacker; }
}
