// Stand-in for Paper's org.bukkit.event.player.PlayerArmorStandManipulateEvent, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.entity.ArmorStand;

/**
 * Extends PlayerEvent, not PlayerInteractEntityEvent as in Paper.
 */
public class PlayerArmorStandManipulateEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private final ArmorStand stand;

    public PlayerArmorStandManipulateEvent(Player player, ArmorStand stand) { super(player); this.stand = stand; }

    public ArmorStand getRightClicked() { return stand; }
}
