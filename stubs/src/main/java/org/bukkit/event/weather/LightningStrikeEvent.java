// Stand-in for Paper's org.bukkit.event.weather.LightningStrikeEvent, not the real API.
package org.bukkit.event.weather;

import org.bukkit.entity.LightningStrike;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class LightningStrikeEvent extends Event implements Cancellable {
    /**
     * Only two causes; Paper's enum also has COMMAND, TRAP, SPAWNER.
     */
    public enum Cause { TRIDENT, WEATHER }

    private final LightningStrike lightning;
    private final Cause cause;

    public LightningStrikeEvent(LightningStrike lightning, Cause cause) { this.lightning = lightning; this.cause = cause; }

    public LightningStrike getLightning() { return lightning; }
    public Cause getCause() { return cause; }
}
