/*
 * Keeps every claim in an in-memory map keyed by its database id and mirrors changes to the
 * claims, claim_trusts, claim_flags and claim_bans tables. Most mutators change the Claim object
 * or the map on the calling thread and then write the database on the async scheduler. As a
 * result, getClaimAt, getClaims and getOverlappingClaims see those changes at once while
 * persistence lags behind. createClaim works the other way round and adds the claim only after the
 * insert returns its id. Upsert syntax switches between MySQL/MariaDB and SQLite by the configured
 * database type, and resize, create and delete also move claim blocks in the player manager.
 */
package de.obdalio.plugins.WildClaiming.managers;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class ClaimManager {

    private final Main plugin;
    /**
     * Maps claim id to claim; it is a concurrent map because the async load and create tasks write
     * to it while other threads read it.
     */
    private final Map<Integer, Claim> claims = new ConcurrentHashMap<>();
    private final boolean isMySql;

    public ClaimManager(Main plugin) {
        this.plugin = plugin;
        String t = plugin.getConfigManager().getDatabaseConfig().getString("database_type", "sqlite").toLowerCase();
        // Any type containing mysql or mariadb, in any case, selects MySQL upsert syntax;
        // everything else, including the sqlite default, gets SQLite syntax.
        this.isMySql = t.contains("mysql") || t.contains("mariadb");
    }

    public void loadClaims() {
        // Runs on the async scheduler, so claims appear only as the query proceeds. Each claim's
        // trusts, flags and bans are loaded on the same connection before it enters the map. One
        // SQLException stops the remaining rows and is logged.
        plugin.getServer().getAsyncScheduler().runNow(plugin, task -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                try (PreparedStatement stmt = conn.prepareStatement("SELECT * FROM claims")) {
                    try (ResultSet rs = stmt.executeQuery()) {
                        while (rs.next()) {
                            Claim c = new Claim(plugin, rs.getInt("id"), UUID.fromString(rs.getString("owner_uuid")), rs.getString("world_name"),
                                    rs.getInt("min_x"), rs.getInt("min_z"), rs.getInt("max_x"), rs.getInt("max_z"));
                            c.setDescription(rs.getString("description"));
                            c.setCreatedMillis(rs.getLong("created_at"));
                            loadTrustsForClaim(conn, c);
                            loadFlagsForClaim(conn, c);
                            loadBannedForClaim(conn, c);
                            claims.put(c.getId(), c);
                        }
                    }
                }
                plugin.getLogger().info(claims.size() + " Claims geladen!");
            } catch (SQLException e) { plugin.getLogger().severe(e.getMessage()); }
        });
    }

    private void loadTrustsForClaim(Connection conn, Claim c) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement("SELECT user_uuid, type FROM claim_trusts WHERE claim_id = ?")) {
            stmt.setInt(1, c.getId());
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    UUID u = UUID.fromString(rs.getString("user_uuid"));
                    String t = rs.getString("type");
                    // Types match case-insensitively; rows with any other type are skipped.
                    if (t.equalsIgnoreCase("TRUSTED")) c.addTrusted(u); else if (t.equalsIgnoreCase("MEMBER")) c.addMember(u);
                }
            }
        }
    }

    private void loadFlagsForClaim(Connection conn, Claim c) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement("SELECT flag_key, flag_value FROM claim_flags WHERE claim_id = ?")) {
            stmt.setInt(1, c.getId());
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    String k = rs.getString("flag_key");
                    String v = rs.getString("flag_value");
                    // "true" or "false" in any case become Booleans and anything else stays a
                    // String, mirroring how updateFlag stores values through String.valueOf.
                    if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) c.setFlag(k, Boolean.parseBoolean(v)); else c.setFlag(k, v);
                }
            }
        }
    }

    private void loadBannedForClaim(Connection conn, Claim c) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement("SELECT user_uuid FROM claim_bans WHERE claim_id = ?")) {
            stmt.setInt(1, c.getId());
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) c.addBanned(UUID.fromString(rs.getString("user_uuid")));
            }
        }
    }

    public void updateFlag(Claim claim, String key, Object value) {
        // A null value means unset: the flag leaves the in-memory map and its row is deleted
        // below.
        if (value == null) claim.getFlags().remove(key); else claim.setFlag(key, value);
        // Flags starting with player_, and the biome flag, are pushed to players at once through
        // the flag manager.
        if (key.startsWith("player_") || key.equals("biome")) plugin.getFlagManager().applyLiveUpdate(claim);

        plugin.getServer().getAsyncScheduler().runNow(plugin, task -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                if (value == null) {
                    try (PreparedStatement stmt = conn.prepareStatement("DELETE FROM claim_flags WHERE claim_id = ? AND flag_key = ?")) {
                        stmt.setInt(1, claim.getId()); stmt.setString(2, key); stmt.executeUpdate();
                    }
                } else {
                    // Upserts on (claim_id, flag_key). MySQL needs the value bound a second time
                    // for its update clause, while SQLite takes it from excluded.
                    String q = isMySql ? "INSERT INTO claim_flags (claim_id, flag_key, flag_value) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE flag_value = ?" : "INSERT INTO claim_flags (claim_id, flag_key, flag_value) VALUES (?, ?, ?) ON CONFLICT(claim_id, flag_key) DO UPDATE SET flag_value = excluded.flag_value";
                    try (PreparedStatement stmt = conn.prepareStatement(q)) {
                        stmt.setInt(1, claim.getId()); stmt.setString(2, key); stmt.setString(3, String.valueOf(value));
                        if (isMySql) stmt.setString(4, String.valueOf(value));
                        stmt.executeUpdate();
                    }
                }
            } catch (SQLException e) { plugin.getLogger().severe(e.getMessage()); }
        });
    }

    public void refreshVisualsForPlayers(Claim claim) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (claim.contains(p.getLocation())) {
                // Each player's visuals are applied on that player's own scheduler.
                p.getScheduler().run(plugin, task -> plugin.getFlagManager().applyVisuals(p, claim), null);
            }
        }
    }

    public boolean resizeClaim(Player p, Claim c, int x1, int z1, int x2, int z2) {
        int minX = Math.min(x1, x2); int minZ = Math.min(z1, z2);

        int maxX = Math.max(x1, x2); int maxZ = Math.max(z1, z2);
        // Bounds are inclusive, hence the +1. Example: a 10x10 claim (area 100) resized to x
        // 0..19, z 0..9 gives area 200 and a diff of 100 to charge; shrinking gives a negative
        // diff that is refunded.
        int area = (maxX - minX + 1) * (maxZ - minZ + 1); int diff = area - c.getArea();
        int minSize = plugin.getConfig().getInt("claims.min_size", 10);

        // Each side must be at least claims.min_size blocks (default 10); the sides are checked
        // separately, not the area.
        if ((maxX - minX + 1) < minSize || (maxZ - minZ + 1) < minSize) {
            ClaimUtils.sendFeedback(p, Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, "claiming.selection_too_small", "%size%", String.valueOf(minSize));
            return false;
        }

        List<Claim> overlaps = getOverlappingClaims(c.getWorldName(), minX, minZ, maxX, maxZ);
        // The claim's own id is excluded because the new rectangle normally overlaps the old one;
        // any other hit rejects the resize and highlights the overlapping claims.
        if (overlaps.stream().anyMatch(o -> o.getId() != c.getId())) {
            ClaimUtils.sendFeedback(p, Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, "claiming.overlapping");
            plugin.getVisualizationManager().highlightClaims(p, overlaps, 3); return false;
        }

        // The size change is compared with the player's block balance; because the checks all run
        // before any change, a rejected resize leaves bounds and blocks untouched.
        if (diff > plugin.getPlayerManager().getBlocks(p.getUniqueId())) {
            ClaimUtils.sendFeedback(p, Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, "claiming.not_enough_blocks", "%need%", String.valueOf(diff)); return false;
        }
        // In-memory bounds change first, and updateClaimSize reads the claim when its task runs,
        // so the new bounds are what gets written.
        c.updateBounds(minX, minZ, maxX, maxZ);
        if (diff > 0) plugin.getPlayerManager().removeBlocks(p.getUniqueId(), diff); else plugin.getPlayerManager().addBlocks(p.getUniqueId(), Math.abs(diff));
        updateClaimSize(c);
        ClaimUtils.sendFeedback(p, Sound.ENTITY_CHICKEN_EGG, 1.2f, "claiming.resize_success", "%area%", String.valueOf(c.getArea()));
        return true;
    }

    public void createClaim(UUID owner, String world, int x1, int z1, int x2, int z2) {
        // Corners may arrive in any order; they are normalized before the async task captures
        // them.
        int minX = Math.min(x1, x2); int minZ = Math.min(z1, z2); int maxX = Math.max(x1, x2); int maxZ = Math.max(z1, z2);
        long now = System.currentTimeMillis();

        plugin.getServer().getAsyncScheduler().runNow(plugin, task -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                // The description starts empty, and RETURN_GENERATED_KEYS supplies the id the
                // in-memory claim needs.
                try (PreparedStatement stmt = conn.prepareStatement("INSERT INTO claims (owner_uuid, world_name, min_x, min_z, max_x, max_z, description, created_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
                    stmt.setString(1, owner.toString()); stmt.setString(2, world); stmt.setInt(3, minX);
                    stmt.setInt(4, minZ); stmt.setInt(5, maxX); stmt.setInt(6, maxZ);
                    stmt.setString(7, ""); stmt.setLong(8, now); stmt.executeUpdate();
                    try (ResultSet rs = stmt.getGeneratedKeys()) {
                        // The claim enters the map and blocks are deducted only once a generated
                        // key comes back; until then getClaimAt does not see it.
                        if (rs.next()) {
                            Claim c = new Claim(plugin, rs.getInt(1), owner, world, minX, minZ, maxX, maxZ);
                            c.setCreatedMillis(now);
                            claims.put(c.getId(), c);
                            plugin.getPlayerManager().removeBlocks(owner, c.getArea());
                            Player p = Bukkit.getPlayer(owner);
                            // The border is drawn through the owner's scheduler, and only if they
                            // are online, because this lambda runs on the async thread.
                            if (p != null) p.getScheduler().run(plugin, t -> plugin.getVisualizationManager().showClaimBorder(p, c), null);
                        }
                    }
                }
            } catch (SQLException e) { plugin.getLogger().severe(e.getMessage()); }
        });
    }

    public void deleteClaim(Player p, Claim c) {
        // p may be null, in which case no visuals are cleared and only the data is removed.
        if (p != null) p.getScheduler().run(plugin, t -> plugin.getVisualizationManager().clearAllSelections(p), null);
        // Removed from the map at once, so lookups stop finding the claim before the database rows
        // go.
        claims.remove(c.getId());
        plugin.getServer().getAsyncScheduler().runNow(plugin, task -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                try (PreparedStatement stmt = conn.prepareStatement("DELETE FROM claims WHERE id = ?")) {
                    stmt.setInt(1, c.getId()); stmt.executeUpdate();
                }
                try (PreparedStatement stmt = conn.prepareStatement("DELETE FROM claim_flags WHERE claim_id = ?")) {
                    stmt.setInt(1, c.getId()); stmt.executeUpdate();
                }
                try (PreparedStatement stmt = conn.prepareStatement("DELETE FROM claim_trusts WHERE claim_id = ?")) {
                    stmt.setInt(1, c.getId()); stmt.executeUpdate();
                }
                try (PreparedStatement stmt = conn.prepareStatement("DELETE FROM claim_bans WHERE claim_id = ?")) {
                    stmt.setInt(1, c.getId()); stmt.executeUpdate();
                }
                // The owner gets the area back only after all four deletes finish without an
                // exception.
                plugin.getPlayerManager().addBlocks(c.getOwner(), c.getArea());
            } catch (SQLException e) { plugin.getLogger().severe(e.getMessage()); }
        });
    }

    /**
     * remove true removes the trust row; otherwise the type is stored upper-cased, to match what
     * loadTrustsForClaim accepts.
     */
    public void updateTrustInDatabase(int id, UUID u, String type, boolean remove) {
        plugin.getServer().getAsyncScheduler().runNow(plugin, task -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                if (remove) {
                    try (PreparedStatement stmt = conn.prepareStatement("DELETE FROM claim_trusts WHERE claim_id = ? AND user_uuid = ?")) {
                        stmt.setInt(1, id); stmt.setString(2, u.toString()); stmt.executeUpdate();
                    }
                } else {
                    // Upserts on (claim_id, user_uuid), so trusting an already trusted user
                    // changes their type instead of adding a row.
                    String q = isMySql ? "INSERT INTO claim_trusts (claim_id, user_uuid, type) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE type = ?" : "INSERT INTO claim_trusts (claim_id, user_uuid, type) VALUES (?, ?, ?) ON CONFLICT(claim_id, user_uuid) DO UPDATE SET type = excluded.type";
                    try (PreparedStatement stmt = conn.prepareStatement(q)) {
                        stmt.setInt(1, id); stmt.setString(2, u.toString()); stmt.setString(3, type.toUpperCase());
                        if (isMySql) stmt.setString(4, type.toUpperCase());
                        stmt.executeUpdate();
                    }
                }
            } catch (SQLException e) { plugin.getLogger().severe(e.getMessage()); }
        });
    }

    public void updateBannedInDatabase(int id, UUID u, boolean remove) {
        plugin.getServer().getAsyncScheduler().runNow(plugin, task -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                if (remove) {
                    try (PreparedStatement stmt = conn.prepareStatement("DELETE FROM claim_bans WHERE claim_id = ? AND user_uuid = ?")) {
                        stmt.setInt(1, id); stmt.setString(2, u.toString()); stmt.executeUpdate();
                    }
                } else {
                    // A duplicate ban is ignored instead of raising an error.
                    String q = isMySql ? "INSERT IGNORE INTO claim_bans (claim_id, user_uuid) VALUES (?, ?)" : "INSERT OR IGNORE INTO claim_bans (claim_id, user_uuid) VALUES (?, ?)";
                    try (PreparedStatement stmt = conn.prepareStatement(q)) {
                        stmt.setInt(1, id); stmt.setString(2, u.toString()); stmt.executeUpdate();
                    }
                }
            } catch (SQLException e) { plugin.getLogger().severe(e.getMessage()); }
        });
    }

    public void transferClaim(Claim c, UUID newOwner) {
        // The owner changes in memory immediately, and the database row follows asynchronously.
        c.setOwner(newOwner);
        plugin.getServer().getAsyncScheduler().runNow(plugin, task -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                try (PreparedStatement stmt = conn.prepareStatement("UPDATE claims SET owner_uuid = ? WHERE id = ?")) {
                    stmt.setString(1, newOwner.toString()); stmt.setInt(2, c.getId()); stmt.executeUpdate();
                }
            } catch (SQLException e) { plugin.getLogger().severe(e.getMessage()); }
        });
    }

    public void updateDescription(int id, String description) {
        Claim c = claims.get(id);
        // Unknown ids are ignored without touching the database.
        if (c == null) return;
        c.setDescription(description);
        plugin.getServer().getAsyncScheduler().runNow(plugin, task -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                try (PreparedStatement stmt = conn.prepareStatement("UPDATE claims SET description = ? WHERE id = ?")) {
                    stmt.setString(1, description); stmt.setInt(2, id); stmt.executeUpdate();
                }
            } catch (SQLException e) { plugin.getLogger().severe(e.getMessage()); }
        });
    }

    public void updateClaimSize(Claim c) {
        // Bounds are read when the task runs, not when it is scheduled.
        plugin.getServer().getAsyncScheduler().runNow(plugin, task -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection()) {
                try (PreparedStatement stmt = conn.prepareStatement("UPDATE claims SET min_x = ?, min_z = ?, max_x = ?, max_z = ? WHERE id = ?")) {
                    stmt.setInt(1, c.getMinX()); stmt.setInt(2, c.getMinZ()); stmt.setInt(3, c.getMaxX()); stmt.setInt(4, c.getMaxZ()); stmt.setInt(5, c.getId());
                    stmt.executeUpdate();
                }
            } catch (SQLException e) { plugin.getLogger().severe(e.getMessage()); }
        });
    }

    public Claim getClaim(int id) { return claims.get(id); }

    public Claim getClaimAt(Location loc) {
        if (loc.getWorld() == null) return null;
        String w = loc.getWorld().getName();
        // Returns the first match in the map's iteration order; a location in no claim, or one
        // with no world, gives null.
        return claims.values().stream().filter(c -> c.getWorldName().equals(w) && c.contains(loc)).findFirst().orElse(null);
    }

    public Collection<Claim> getClaims() { return claims.values(); }

    public List<Claim> getOverlappingClaims(String w, int x1, int z1, int x2, int z2) {
        int minX = Math.min(x1, x2); int minZ = Math.min(z1, z2); int maxX = Math.max(x1, x2); int maxZ = Math.max(z1, z2);
        // Uses an inclusive edge test on both axes: a claim at x 0..9 and a range starting at x 9
        // overlap because 9 <= 9. The result is an unmodifiable list.
        return claims.values().stream().filter(c -> c.getWorldName().equals(w) && minX <= c.getMaxX() && maxX >= c.getMinX() && minZ <= c.getMaxZ() && maxZ >= c.getMinZ()).toList();
    }
}
