/*
 * Holds one claim in memory: inclusive X/Z bounds in a named world, the owner, separate UUID sets
 * for members, trusted and banned players, and a map of flag values that override defaults from
 * the flags config. contains decides whether a location lies inside the claim. getFlag falls back
 * to the config when the claim has no value of its own. Nothing in this class writes to storage.
 */
package de.obdalio.plugins.WildClaiming.data;

import de.obdalio.plugins.WildClaiming.Main;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * One claimed rectangle of a world, with its owner, access lists and flags; bounds are inclusive
 * block coordinates on X and Z.
 */
public class Claim {

    /**
     * Used only to reach the flags config when a flag has no value of its own.
     */
    private final Main plugin;
    private final int id;
    private UUID owner;
    private final String worldName;
    /**
     * Inclusive on both ends, so a claim from 95 to 105 covers 11 blocks on that axis.
     */
    private int minX, minZ, maxX, maxZ;
    /**
     * Never null, because the setter turns null into an empty string.
     */
    private String description = "";
    /**
     * Stays 0 until setCreatedMillis is called, because the constructor does not set it.
     */
    private long createdMillis;

    /**
     * Concurrent sets allow lookups and changes from several threads without outside locking. The
     * getters below return these sets themselves, so changing the returned set changes the claim.
     */
    private final Set<UUID> members = ConcurrentHashMap.newKeySet();
    private final Set<UUID> trusted = ConcurrentHashMap.newKeySet();
    private final Set<UUID> banned = ConcurrentHashMap.newKeySet();
    /**
     * ConcurrentHashMap rejects null keys and values, so setFlag(key, null) throws. A claim value
     * is dropped with getFlags().remove(key).
     */
    private final Map<String, Object> flags = new ConcurrentHashMap<>();

    public Claim(Main plugin, int id, UUID owner, String worldName, int minX, int minZ, int maxX, int maxZ) {
        this.plugin = plugin;
        this.id = id;
        this.owner = owner;
        this.worldName = worldName;
        updateBounds(minX, minZ, maxX, maxZ);
    }

    public int getId() { return id; }
    public UUID getOwner() { return owner; }
    public void setOwner(UUID owner) { this.owner = owner; }
    public String getWorldName() { return worldName; }

    public int getMinX() { return minX; }
    public int getMinZ() { return minZ; }
    public int getMaxX() { return maxX; }
    public int getMaxZ() { return maxZ; }

    /**
     * Stores the four values as given, without reordering, so callers pass min ≤ max. Otherwise
     * width and length come out zero or negative and contains matches nothing.
     */
    public void updateBounds(int minX, int minZ, int maxX, int maxZ) {
        this.minX = minX; this.minZ = minZ; this.maxX = maxX; this.maxZ = maxZ;
    }

    // Bounds are inclusive, so x 0..9 is 10 blocks wide.
    public int getWidth() { return maxX - minX + 1; }
    public int getLength() { return maxZ - minZ + 1; }
    /**
     * With bounds 95..105 on both axes this is 11 × 11 = 121 blocks.
     */
    public int getArea() { return getWidth() * getLength(); }

    /**
     * Compares the world by name and the block X and Z; the height does not matter.
     */
    public boolean contains(Location l) {
        if (l == null || l.getWorld() == null || !l.getWorld().getName().equals(worldName)) return false;
        // getBlockX and getBlockZ floor the coordinate, so x = -0.5 counts as block -1.
        int x = l.getBlockX(), z = l.getBlockZ();
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description != null ? description : ""; }
    public long getCreatedMillis() { return createdMillis; }
    public void setCreatedMillis(long createdMillis) { this.createdMillis = createdMillis; }

    public void addMember(UUID u) { members.add(u); }
    public void removeMember(UUID u) { members.remove(u); }
    public boolean isMember(UUID u) { return members.contains(u); }
    public Set<UUID> getMembers() { return members; }

    public void addTrusted(UUID u) { trusted.add(u); }
    public void removeTrusted(UUID u) { trusted.remove(u); }
    public boolean isTrusted(UUID u) { return trusted.contains(u); }
    public Set<UUID> getTrusted() { return trusted; }

    public void addBanned(UUID u) { banned.add(u); }
    public void removeBanned(UUID u) { banned.remove(u); }
    public boolean isBanned(UUID u) { return banned.contains(u); }
    public Set<UUID> getBannedPlayers() { return banned; }

    /**
     * The claim's own value, or else flags.&lt;key&gt;.default from claimflags.yml, so removing a
     * value returns the flag to its default.
     */
    public Object getFlag(String key) {
        Object v = flags.get(key);
        // A key with neither a claim value nor a configured default yields null.
        return v != null ? v : plugin.getConfigManager().getFlagsConfig().get("flags." + key + ".default");
    }

    public void setFlag(String key, Object value) { flags.put(key, value); }
    public Map<String, Object> getFlags() { return flags; }
}
