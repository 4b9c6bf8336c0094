/*
 * Keeps each player's two selection corners, keyed by UUID, in a thread-safe map of two-slot
 * arrays, where slot 0 is the first corner and slot 1 the second.
 */
package de.obdalio.plugins.WildClaiming.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

public class SelectionManager {

    private final Map<UUID, Location[]> selections = new ConcurrentHashMap<>();

    public void setPos1(UUID uuid, Location loc) { getOrCreate(uuid)[0] = loc; }
    public void setPos2(UUID uuid, Location loc) { getOrCreate(uuid)[1] = loc; }

    /**
     * Reading creates an empty pair for an unknown player, so after a read hasAnyPosition still
     * reports false until a corner is set.
     */
    public Location getPos1(UUID uuid) { return getOrCreate(uuid)[0]; }
    public Location getPos2(UUID uuid) { return getOrCreate(uuid)[1]; }

    public void clearSelection(UUID uuid) { selections.remove(uuid); }

    public boolean hasBothPositions(UUID uuid) {
        Location[] locs = selections.get(uuid);
        // True only when both corners are set, both have a world and both worlds share a name.
        return locs != null && locs[0] != null && locs[1] != null && 
                locs[0].getWorld() != null &&
                locs[1].getWorld() != null &&
                locs[0].getWorld().getName().equals(locs[1].getWorld().getName());
    }

    public boolean hasAnyPosition(UUID uuid) {
        Location[] locs = selections.get(uuid);
        return locs != null && (locs[0] != null || locs[1] != null);
    }

    private Location[] getOrCreate(UUID uuid) {
        return selections.computeIfAbsent(uuid, k -> new Location[2]);
    }
}
