// Stand-in for Paper's org.bukkit.event.player.PlayerTeleportEvent, not the real API. Paper gives it
// a handler list of its own, so move listeners do not see teleports; here it is no PlayerMoveEvent.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerTeleportEvent extends PlayerEvent implements Cancellable {
    /**
     * Paper has more causes, such as portals.
     */
    public enum TeleportCause { PLUGIN, COMMAND, ENDER_PEARL, CONSUMABLE_EFFECT }

    private final Location from, to;
    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
        super(player); this.from = from; this.to = to; this.cause = cause;
    }

    public Location getFrom() { return from; }
    public Location getTo() { return to; }
    public TeleportCause getCause() { return cause; }
}
