/*
 * Gives each test class a running test server with WildClaiming loaded from a temporary folder. It
 * also offers helpers to join and move players, run commands, read messages and block balances,
 * and query the SQLite database the plugin writes there.
 */
package de.obdalio.plugins.WildClaiming;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server with WildClaiming enabled, as plugin.yml says, in a fresh folder for
 * each test.
 */
abstract class StandInTest {
    /**
     * JUnit supplies a new folder for each test, so no files or database rows carry over between
     * tests.
     */
    @TempDir
    File folder;
    StandInServer server;

    @BeforeEach
    void start() { server = StandInServer.start(folder, null); }

    @AfterEach
    void stop() { if (server != null) server.stop(); }

    /**
     * Reuses the same folder, so files and the database survive into the new server.
     */
    void restart() {
        server.stop();
        start();
    }

    Main plugin() { return (Main) server.getPlugin(); }

    int blocks(Player p) { return plugin().getPlayerManager().getBlocks(p.getUniqueId()); }

    File dataFile(String name) { return new File(folder, "plugins/WildClaiming/" + name); }

    /**
     * Centres on the block at x, z and stands at y 64, just above the surface at 63.
     */
    Location at(double x, double z) { return new Location(server.getWorld(), x + 0.5, 64, z + 0.5); }

    /** Joins and walks to x, z. */
    Player joinAt(String name, double x, double z) {
        Player p = server.join(name);
        server.move(p, at(x, z));
        return p;
    }

    void run(Player p, String command) { server.dispatch(p, command); }

    /**
     * The newest line the player received.
     */
    static String last(Player p) { return p.received().getLast(); }

    static void assertReceived(Player p, String text) {
        assertTrue(p.received().stream().anyMatch(l -> l.contains(text)), () -> p.getName() + " did not receive \"" + text + "\" but " + p.received());
    }

    /** The rows of a query on the SQLite file, each as its columns joined by "|". */
    List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        // Opens database.db under the plugin folder and reads columns as strings by 1-based index;
        // any SQL error is rethrown unchecked.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dataFile("database.db")); ResultSet rs = c.createStatement().executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                List<String> cols = new ArrayList<>();
                for (int i = 1; i <= n; i++) cols.add(rs.getString(i));
                out.add(String.join("|", cols));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
