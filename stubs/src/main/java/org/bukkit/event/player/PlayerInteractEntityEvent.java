// Stand-in for Paper's org.bukkit.event.player.PlayerInteractEntityEvent, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.entity.Entity;

/**
 * Has no getHand, unlike Paper's event.
 */
public class PlayerInteractEntityEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private final Entity clicked;

    public PlayerInteractEntityEvent(Player player, Entity clicked) { super(player); this.clicked = clicked; }

    public Entity getRightClicked() { return clicked; }
}
