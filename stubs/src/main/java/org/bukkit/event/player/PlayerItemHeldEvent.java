// Stand-in for Paper's org.bukkit.event.player.PlayerItemHeldEvent, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerItemHeldEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private final int previous;
    private final int next;

    public PlayerItemHeldEvent(Player player, int previous, int next) { super(player); this.previous = previous; this.next = next; }

    public int getPreviousSlot() { return previous; }
    public int getNewSlot() { return next; }
}
