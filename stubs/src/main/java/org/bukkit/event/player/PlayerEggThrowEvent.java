// Stand-in for Paper's org.bukkit.event.player.PlayerEggThrowEvent, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Egg;
import org.bukkit.entity.Player;

/**
 * No isHatching, getNumHatches or getHatchingType.
 */
public class PlayerEggThrowEvent extends PlayerEvent {
    private final Egg egg;
    private boolean hatching = true;

    public PlayerEggThrowEvent(Player player, Egg egg) { super(player); this.egg = egg; }

    public Egg getEgg() { return egg; }
    public void setHatching(boolean hatching) { this.hatching = hatching; }
}
