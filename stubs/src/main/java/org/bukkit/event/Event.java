// Stand-in for Paper's org.bukkit.event.Event, not the real API; it keeps the cancelled state for
// the events that are Cancellable.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
