/*
 * Checks what survives a restart on SQLite and on MariaDB, how claim blocks are earned and saved,
 * the placeholder values and the plugin's shutdown. claimSurvivesARestart is shared by both
 * database tests. The MariaDB test switches database.yml and drops the tables on a local server
 * before starting, so that server must be running.
 */
package de.obdalio.plugins.WildClaiming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obdalio.plugins.WildClaiming.data.Claim;

import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Jobs 1, 18, 19 and 20: what survives a restart on SQLite and MariaDB, claim blocks over time, placeholders and the stop. */
class PersistenceTest extends StandInTest {

    /**
     * Looks the balance up by the offline-mode UUID derived from the name, so it works for players
     * who are not online.
     */
    int blocks(String name) { return plugin().getPlayerManager().getBlocks(standin.StandInServer.offlineUuid(name)); }

    /** Builds a claim with every kind of stored data, restarts, and checks it came back whole. */
    void claimSurvivesARestart() {
        Player alice = joinAt("Alice", 100, 100);
        server.join("Bob");
        server.join("Carol");
        // The player joins and quits at once, so an offline player is known and can be banned.
        server.quit(server.join("Dave"));
        run(alice, "claim create");
        run(alice, "claim add Bob");
        run(alice, "claim trust Carol");
        run(alice, "claim ban Dave");
        run(alice, "claim description Mein Garten");
        run(alice, "claim sendblocks Bob 55");
        Claim c = plugin().getClaimManager().getClaimAt(alice.getLocation());
        plugin().getClaimManager().updateFlag(c, "pvp", true);
        plugin().getClaimManager().updateFlag(c, "player_time", "NIGHT");

        restart();
        alice = joinAt("Alice", 100, 100);
        server.join("Bob");
        run(alice, "claim info");
        for (String part : List.of("Besitzer: Alice (824 Blöcke)", "von 95, 95 bis 105, 105", "Beschreibung: Mein Garten", "Helfer: Bob", "Vertraut: Carol", "Gebannt: Dave", "Flags: 2")) {
            assertTrue(last(alice).contains(part), part + " missing in " + last(alice));
        }
        c = plugin().getClaimManager().getClaimAt(alice.getLocation());
        assertEquals(true, c.getFlag("pvp"));
        assertEquals("NIGHT", c.getFlag("player_time"));
        assertEquals(1055, blocks("Bob"));
    }

    @Test
    void aClaimSurvivesARestartOnSqlite() { claimSurvivesARestart(); }

    @Test
    void aClaimSurvivesARestartOnMariadb() throws IOException, SQLException {
        server.stop();
        // Changes the database type before start and drops the five tables, so the run begins
        // empty and the tables are created anew.
        Files.writeString(dataFile("database.yml").toPath(), Files.readString(dataFile("database.yml").toPath()).replace("database_type: sqlite", "database_type: mariadb"));
        try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/claims_database?useSSL=false", "claims_user", "claims_password")) {
            for (String t : List.of("players", "claims", "claim_trusts", "claim_flags", "claim_bans")) db.createStatement().execute("DROP TABLE IF EXISTS " + t);
        }
        start();
        claimSurvivesARestart();
        Player alice = server.getPlayer("Alice");
        // Sending 4 more leaves 824 − 4 = 820. Setting pvp back to false must also survive, so
        // changed values are stored, not just new ones.
        run(alice, "claim sendblocks Bob 4");
        plugin().getClaimManager().updateFlag(plugin().getClaimManager().getClaimAt(alice.getLocation()), "pvp", false);
        restart();
        server.join("Alice");
        assertEquals(820, blocks("Alice"));
        assertEquals(false, plugin().getClaimManager().getClaim(1).getFlag("pvp"));
    }

    @Test
    void claimBlocksStartAreRewardedAndSavedByTheAutosaveOnQuitAndOnStop() {
        Player alice = server.join("Alice");
        assertEquals(1000, blocks("Alice"));
        // At 6000 ticks nothing is stored yet. The 50-block play-time reward has arrived by tick
        // 18000, and by tick 24000 the row shows 1050.
        server.tick(6000);
        assertEquals(List.of(), rows("SELECT claim_blocks FROM players"));
        server.tick(12000);
        assertEquals("[Alice actionbar] +50 Claim-Blöcke für deine Spielzeit", last(alice));
        assertEquals(1050, blocks("Alice"));
        server.tick(6000);
        assertEquals(List.of("1050"), rows("SELECT claim_blocks FROM players"));

        // Quitting saves at once, giving 1057. The 3 blocks added afterwards are kept across a
        // restart, giving 1060.
        plugin().getPlayerManager().addBlocks(alice.getUniqueId(), 7);
        server.quit(alice);
        assertEquals(List.of("1057"), rows("SELECT claim_blocks FROM players"));
        alice = server.join("Alice");
        assertEquals(1057, blocks("Alice"));
        plugin().getPlayerManager().addBlocks(alice.getUniqueId(), 3);
        restart();
        server.join("Alice");
        assertEquals(1060, blocks("Alice"));
    }

    void renamePlayersTable(String from, String to) throws SQLException {
        // While the table is renamed, every query on players fails until it is renamed back.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + dataFile("database.db"))) {
            db.createStatement().execute("ALTER TABLE " + from + " RENAME TO " + to);
        }
    }

    @Test
    void aFailedLoadOrAutosaveLosesNoBalance() throws SQLException {
        Player alice = joinAt("Alice", 100, 100);
        run(alice, "claim create");
        server.quit(alice);
        // The load on join fails while the table is gone. The stored 929 is the 879 from before
        // plus the 50-block reward, so the failed load neither reset the balance to 1000 nor lost
        // it.
        renamePlayersTable("players", "players_gone");
        alice = server.join("Alice");
        renamePlayersTable("players_gone", "players");
        server.tick(18000);
        server.quit(alice);
        assertEquals(List.of("929"), rows("SELECT claim_blocks FROM players"));

        run(joinAt("Bob", 140, 140), "claim create");
        // The autosave at tick 6000 fails. The next one, 6000 ticks later, still writes the second
        // player's 879 next to 929.
        renamePlayersTable("players", "players_gone");
        server.tick(6000);
        renamePlayersTable("players_gone", "players");
        server.tick(6000);
        assertEquals(List.of("879", "929"), rows("SELECT claim_blocks FROM players ORDER BY claim_blocks"));
    }

    @Test
    void placeholdersGiveTheBalanceAndTheOwner() {
        Player alice = joinAt("Alice", 100, 100);
        run(alice, "claim create");
        Player bob = joinAt("Bob", 103, 103);
        // %claimsystem_claimblocks% gives the caller's balance, and %claimsystem_owner% gives the
        // owner of the claim they stand in, or "Unbesetzt" outside any claim.
        assertEquals("879 Alice", server.papi(alice, "%claimsystem_claimblocks% %claimsystem_owner%"));
        assertEquals("Alice", server.papi(bob, "%claimsystem_owner%"));
        server.move(bob, at(140, 140));
        assertEquals("1000 Unbesetzt", server.papi(bob, "%claimsystem_claimblocks% %claimsystem_owner%"));
    }

    @Test
    void stopClosesThePoolAndSaysSo() {
        List<String> logged = new ArrayList<>();
        Logger log = plugin().getLogger();
        // Collects the messages the plugin logs while it stops.
        Handler h = new Handler() {
            @Override public void publish(LogRecord r) { logged.add(r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        log.addHandler(h);
        Main stopped = plugin();
        server.stop();
        server = null;
        log.removeHandler(h);
        assertTrue(logged.contains("ClaimSystem wurde deaktiviert ✖"), logged.toString());
        // After the stop the connection pool is closed, so getting or closing a connection throws
        // SQLException.
        assertThrows(SQLException.class, () -> stopped.getDatabaseManager().getConnection().close());
    }
}
