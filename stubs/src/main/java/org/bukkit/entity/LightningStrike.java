// Stand-in for Paper's org.bukkit.entity.LightningStrike, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class LightningStrike extends Entity {
    private final Player causingPlayer;

    public LightningStrike(Location location, Player causingPlayer) { super(EntityType.LIGHTNING_BOLT, location); this.causingPlayer = causingPlayer; }

    public Player getCausingPlayer() { return causingPlayer; }
}
