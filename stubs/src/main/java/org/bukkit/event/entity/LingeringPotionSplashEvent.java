// Stand-in for Paper's org.bukkit.event.entity.LingeringPotionSplashEvent, not the real API.
package org.bukkit.event.entity;

import org.bukkit.event.Event;
import org.bukkit.entity.ThrownPotion;

/**
 * Extends Event, not ProjectileHitEvent as in Paper.
 */
public class LingeringPotionSplashEvent extends Event implements org.bukkit.event.Cancellable {
    private final ThrownPotion potion;

    public LingeringPotionSplashEvent(ThrownPotion potion) { super(); this.potion = potion; }

    public ThrownPotion getEntity() { return potion; }
}
