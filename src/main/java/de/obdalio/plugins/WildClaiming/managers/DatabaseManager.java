/*
 * Owns the HikariCP connection pool for the claim database and creates its schema. The backend is
 * read from database.yml through ConfigManager, so the configs must be loaded before connect runs.
 * createTables comes next. Every later query borrows a pooled connection from getConnection, and
 * disconnect closes the pool on shutdown.
 */
package de.obdalio.plugins.WildClaiming.managers;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import de.obdalio.plugins.WildClaiming.Main;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.configuration.file.FileConfiguration;

public class DatabaseManager {
    private final Main plugin;
    private HikariDataSource ds;

    public DatabaseManager(Main plugin) {
        this.plugin = plugin;
    }

    public void connect() {
        FileConfiguration cfg = plugin.getConfigManager().getDatabaseConfig();
        // Any database_type other than mariadb or mysql, in any case, falls back to SQLite; for
        // example both 'SQLite' and an unknown 'postgres' use the file database.
        String type = cfg.getString("database_type", "sqlite").toLowerCase();
        HikariConfig h = new HikariConfig();
        if (type.equals("mariadb") || type.equals("mysql")) {
            h.setJdbcUrl("jdbc:mysql://" + cfg.getString("mariadb.host", "localhost") + ":" + cfg.getInt("mariadb.port", 3306) + "/" + cfg.getString("mariadb.database", "claims_database") + "?useSSL=false");
            h.setUsername(cfg.getString("mariadb.username", "claims_user"));
            h.setPassword(cfg.getString("mariadb.password", ""));
            h.setMaximumPoolSize(10);
        } else {
            // The file name is resolved under the plugin data folder and made absolute, so the URL
            // does not depend on the server's working directory; this pool is capped at 3 instead
            // of 10.
            File dbFile = new File(plugin.getDataFolder(), cfg.getString("sqlite.file", "database.db"));
            h.setJdbcUrl("jdbc:sqlite:" + dbFile.getAbsolutePath());
            h.setDriverClassName("org.sqlite.JDBC");
            h.setMaximumPoolSize(3);
        }
        // Prepared-statement caching options, passed to the driver for either backend.
        h.addDataSourceProperty("cachePrepStmts", "true");
        h.addDataSourceProperty("prepStmtCacheSize", "250");
        h.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
        ds = new HikariDataSource(h);
    }

    public void disconnect() {
        // Does nothing when connect never ran or the pool is already closed, so repeated shutdown
        // calls are harmless.
        if (ds != null && !ds.isClosed()) ds.close();
    }

    public Connection getConnection() throws SQLException {
        // Raises a checked exception instead of a NullPointerException when used before connect;
        // callers must close the returned connection to give it back to the pool.
        if (ds == null) throw new SQLException("DataSource ist null. Wurde connect() aufgerufen?");
        return ds.getConnection();
    }

    public void createTables() {
        try (Connection c = getConnection(); Statement s = c.createStatement()) {
            String type = plugin.getConfigManager().getDatabaseConfig().getString("database_type", "sqlite");
            // Only the auto-increment keyword differs between the dialects: MySQL and MariaDB
            // spell it AUTO_INCREMENT, SQLite AUTOINCREMENT.
            String inc = (type.equalsIgnoreCase("mariadb") || type.equalsIgnoreCase("mysql")) ? "AUTO_INCREMENT" : "AUTOINCREMENT";
            // IF NOT EXISTS makes reruns on every start harmless, but existing tables are never
            // altered, so columns added here later do not reach an older database.
            s.execute("CREATE TABLE IF NOT EXISTS players (uuid VARCHAR(36) PRIMARY KEY, claim_blocks INT DEFAULT 100);");
            s.execute("CREATE TABLE IF NOT EXISTS claims (id INTEGER PRIMARY KEY " + inc + ", owner_uuid VARCHAR(36), world_name VARCHAR(64), min_x INT, min_z INT, max_x INT, max_z INT, description TEXT DEFAULT '', created_at BIGINT DEFAULT 0);");
            // The UNIQUE pairs allow at most one trust entry, flag value or ban per user or key
            // within a claim.
            s.execute("CREATE TABLE IF NOT EXISTS claim_trusts (claim_id INT, user_uuid VARCHAR(36), type VARCHAR(10), UNIQUE(claim_id, user_uuid));");
            s.execute("CREATE TABLE IF NOT EXISTS claim_flags (claim_id INT, flag_key VARCHAR(64), flag_value TEXT, UNIQUE(claim_id, flag_key));");
            s.execute("CREATE TABLE IF NOT EXISTS claim_bans (claim_id INT, user_uuid VARCHAR(36), UNIQUE(claim_id, user_uuid));");
        } catch (SQLException e) {
            // Errors are only logged: a failing statement skips the statements after it, and
            // startup carries on.
            plugin.getLogger().severe("Fehler beim Erstellen der Tabellen: " + e.getMessage());
        }
    }
}
