package de.obdalio.plugins.WildClaiming.managers;

import de.obdalio.plugins.WildClaiming.Main;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerManager implements Listener {

    private final Main plugin;
    private final Map<UUID, Integer> claimBlocks = new ConcurrentHashMap<>();
    private final Map<UUID, Boolean> needsSave = new ConcurrentHashMap<>();
    private final boolean isMySql;

    public PlayerManager(Main plugin) {
        this.plugin = plugin;
        String dbType = plugin.getConfigManager().getDatabaseConfig().getString("database_type", "sqlite").toLowerCase();
        this.isMySql = dbType.contains("mysql") || dbType.contains("mariadb");
        startGlobalSaveTask();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        int startBlocks = plugin.getConfig().getInt("claims.starting_blocks", 1000);

        // Loading runs off the main thread; the player's balance is absent from the cache until it
        // finishes, and stays absent when the load fails, so until then it is read from and
        // written to the players table (isStored).
        plugin.getServer().getAsyncScheduler().runNow(plugin, task -> {
            startPlaytimeRewardTask(player);
            claimBlocks.put(uuid, loadPlayerFromDatabase(uuid, startBlocks));
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        
        plugin.getServer().getAsyncScheduler().runNow(plugin, task -> {
            // savePlayerSync writes only dirty entries; a failed save leaves the flag true, but the
            // cache entries are removed right after regardless.
            savePlayerSync(uuid);
            
            // Cache removal happens after the save on the same async task, so the write always
            // sees the final balance.
            claimBlocks.remove(uuid);
            needsSave.remove(uuid);
            
            if (plugin.getSelectionManager() != null) plugin.getSelectionManager().clearSelection(uuid);
            if (plugin.getMenuManager() != null) plugin.getMenuManager().getShovelCooldown().remove(uuid);
            if (plugin.getVisualizationManager() != null) plugin.getVisualizationManager().clearPlayerData(uuid);
        });
    }

    private int loadPlayerFromDatabase(UUID uuid, int startBlocks) {
        // Players with no row start with the configured starting amount; no row is written until
        // their balance changes. A failed query throws, so no balance is made up for the player.
        int blocks = startBlocks;
        try (Connection conn = plugin.getDatabaseManager().getConnection();
             PreparedStatement stmt = conn.prepareStatement("SELECT claim_blocks FROM players WHERE uuid = ?")) {
            stmt.setString(1, uuid.toString());
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) blocks = rs.getInt("claim_blocks");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("DB-Fehler (Load) " + uuid + ": " + e.getMessage());
            throw new IllegalStateException(e);
        }
        return blocks;
    }

    public void savePlayerSync(UUID uuid) {
        // Only a changed balance is written. The dirty flag is cleared before the balance is read,
        // so a change made meanwhile sets it again, and it is set again when the write fails.
        if (!needsSave.replace(uuid, true, false)) return;
        Integer blocks = claimBlocks.get(uuid);
        if (blocks != null && !savePlayerSync(uuid, blocks)) needsSave.replace(uuid, true);
    }

    private boolean savePlayerSync(UUID uuid, int blocks) {
        // MySQL and MariaDB use ON DUPLICATE KEY, SQLite uses ON CONFLICT(uuid); both need uuid to
        // be a unique key. The third parameter repeats the value for the update branch.
        String query = isMySql ? "INSERT INTO players (uuid, claim_blocks) VALUES (?, ?) ON DUPLICATE KEY UPDATE claim_blocks = ?" :
                                 "INSERT INTO players (uuid, claim_blocks) VALUES (?, ?) ON CONFLICT(uuid) DO UPDATE SET claim_blocks = ?";
        
        try (Connection conn = plugin.getDatabaseManager().getConnection();
             PreparedStatement stmt = conn.prepareStatement(query)) {
            stmt.setString(1, uuid.toString());
            stmt.setInt(2, blocks);
            stmt.setInt(3, blocks);
            stmt.executeUpdate();
            return true;
        } catch (SQLException e) {
            plugin.getLogger().severe("DB-Fehler (Save) " + uuid + ": " + e.getMessage());
            return false;
        }
    }

    private void startGlobalSaveTask() {
        int interval = plugin.getConfigManager().getDatabaseConfig().getInt("autosave_playerdata_interval", 5);
        // Interval is read once at startup in minutes, used both as first delay and period; e.g. 5
        // writes dirty players every 5 minutes.
        plugin.getServer().getAsyncScheduler().runAtFixedRate(plugin, task -> {
            
            // Snapshot of dirty players; later changes set the flag again and are picked up next
            // run.
            List<UUID> toSave = needsSave.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).toList();
            if (toSave.isEmpty()) return;

            String query = isMySql ? "INSERT INTO players (uuid, claim_blocks) VALUES (?, ?) ON DUPLICATE KEY UPDATE claim_blocks = ?" :
                                     "INSERT INTO players (uuid, claim_blocks) VALUES (?, ?) ON CONFLICT(uuid) DO UPDATE SET claim_blocks = ?";
            try (Connection conn = plugin.getDatabaseManager().getConnection();
                 PreparedStatement stmt = conn.prepareStatement(query)) {
                for (UUID uuid : toSave) {
                    // Flags are cleared before the balance is read, so a change made meanwhile
                    // sets them again; a batch failure marks these players dirty again below.
                    needsSave.replace(uuid, false);
                    Integer blocks = claimBlocks.get(uuid);
                    if (blocks == null) continue;
                    stmt.setString(1, uuid.toString());
                    stmt.setInt(2, blocks);
                    stmt.setInt(3, blocks);
                    stmt.addBatch();
                }
                stmt.executeBatch();
            } catch (SQLException e) {
                toSave.forEach(uuid -> needsSave.replace(uuid, true));
                plugin.getLogger().severe("DB-Fehler (AutoSave): " + e.getMessage());
            }
        }, interval, interval, TimeUnit.MINUTES);
    }

    private void startPlaytimeRewardTask(Player player) {
        FileConfiguration config = plugin.getConfig();
        if (!config.getBoolean("playtime_rewards.enabled", true)) return;

        int minutes = config.getInt("playtime_rewards.interval_minutes", 15);
        int amount = config.getInt("playtime_rewards.blocks_amount", 50);

        // Runs on the player's own scheduler so it stops with the entity; ticks = minutes × 60 ×
        // 20, e.g. 15 minutes gives 18000 ticks. Long math avoids int overflow for large
        // intervals.
        player.getScheduler().runAtFixedRate(plugin, task -> {
            addBlocks(player.getUniqueId(), amount);
            String rawMsg = plugin.getConfigManager().getMessagesConfig().getString("claiming.playtime_reward", "<green>+%amount% Blöcke");
            player.sendActionBar(MiniMessage.miniMessage().deserialize(rawMsg.replace("%amount%", String.valueOf(amount))));
        }, null, (minutes * 60L) * 20L, (minutes * 60L) * 20L);
    }

    /**
     * A player who is not cached (offline, gone once his quit was saved, or online before his load
     * ended or after it failed) is read from and written to the players table at once, so his next
     * load reads it and the autosave writes nothing over it.
     */
    private boolean isStored(UUID uuid) { return !claimBlocks.containsKey(uuid); }

    public int getBlocks(UUID uuid) {
        if (isStored(uuid)) return loadPlayerFromDatabase(uuid, plugin.getConfig().getInt("claims.starting_blocks", 1000));
        return claimBlocks.getOrDefault(uuid, 0);
    }
    public void addBlocks(UUID uuid, int amount) {
        // Balance never drops below 0, e.g. removing 50 from 30 leaves 0.
        if (isStored(uuid)) { setBlocks(uuid, getBlocks(uuid) + amount); return; }
        claimBlocks.compute(uuid, (k, v) -> Math.max(0, (v == null ? amount : v + amount)));
        needsSave.put(uuid, true);
    }
    /**
     * Removal is negated addition, so the same zero floor applies.
     */
    public void removeBlocks(UUID uuid, int amount) { addBlocks(uuid, -amount); }
    public void setBlocks(UUID uuid, int amount) {
        if (isStored(uuid)) { savePlayerSync(uuid, Math.max(0, amount)); return; }
        claimBlocks.put(uuid, Math.max(0, amount));
        needsSave.put(uuid, true);
    }
}
