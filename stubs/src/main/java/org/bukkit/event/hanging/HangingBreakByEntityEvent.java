// Stand-in for Paper's org.bukkit.event.hanging.HangingBreakByEntityEvent, not the real API.
package org.bukkit.event.hanging;

import org.bukkit.event.Event;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;

/**
 * Extends Event, not HangingBreakEvent, so no RemoveCause.
 */
public class HangingBreakByEntityEvent extends Event implements org.bukkit.event.Cancellable {
    private final Hanging hanging;
    private final Entity remover;

    public HangingBreakByEntityEvent(Hanging hanging, Entity remover) { super(); this.hanging = hanging; this.remover = remover; }

    public Hanging getEntity() { return hanging; }
    public Entity getRemover() { return remover; }
}
