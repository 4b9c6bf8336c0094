// Stand-in for Paper's org.bukkit.event.entity.PotionSplashEvent, not the real API.
package org.bukkit.event.entity;

import org.bukkit.event.Event;
import org.bukkit.entity.ThrownPotion;

/**
 * Extends Event, not ProjectileHitEvent, unlike Paper.
 */
public class PotionSplashEvent extends Event implements org.bukkit.event.Cancellable {
    private final ThrownPotion potion;

    public PotionSplashEvent(ThrownPotion potion) { super(); this.potion = potion; }

    public ThrownPotion getEntity() { return potion; }
}
