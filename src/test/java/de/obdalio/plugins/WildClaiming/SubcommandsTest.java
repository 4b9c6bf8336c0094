/*
 * Runs each /claim subcommand as a player through the test server and checks its messages, the
 * claim manager's state, block balances and database rows. Claims come from /claim create at the
 * player's spot, so one made at 100,100 covers 95..105 and costs 121 of the 1000 starting blocks.
 */
package de.obdalio.plugins.WildClaiming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obdalio.plugins.WildClaiming.data.Claim;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Jobs 2 and 4 to 8, 12 and 21: the /claim subcommands of a claim's owner, through ClaimCommand. */
class SubcommandsTest extends StandInTest {

    /**
     * The claim at the player's current location.
     */
    Claim claimOf(Player p) { return plugin().getClaimManager().getClaimAt(p.getLocation()); }

    /**
     * Bounds as min x, min z, max x, max z, the order the tests compare against.
     */
    String bounds(Claim c) { return c.getMinX() + " " + c.getMinZ() + " " + c.getMaxX() + " " + c.getMaxZ(); }

    @Test
    void createChargesTheAreaAndRefusesTooFewBlocksAndOtherWorlds() throws IOException {
        Player alice = joinAt("Alice", 100, 100);
        // 120 is one short of the 121 the claim costs; with exactly 121 the balance ends at 0.
        plugin().getPlayerManager().setBlocks(alice.getUniqueId(), 120);
        run(alice, "claim create");
        assertEquals("[Alice] [Claims] Nicht genug Claim-Blöcke! Benötigt: 121", last(alice));
        plugin().getPlayerManager().setBlocks(alice.getUniqueId(), 121);
        run(alice, "claim create");
        assertEquals(0, blocks(alice));

        // Allowing only the_nether and reloading makes a claim in this world refused.
        Files.writeString(dataFile("config.yml").toPath(), Files.readString(dataFile("config.yml").toPath()).replace("allowed_worlds: [world]", "allowed_worlds: [the_nether]"));
        server.getPlayer("Alice").setOp(true);
        run(alice, "claim reload");
        server.move(alice, at(150, 150));
        run(alice, "claim create");
        assertEquals("[Alice] [Claims] In dieser Welt kannst du nichts beanspruchen.", last(alice));
    }

    @Test
    void deleteRefundsAndIsForTheOwnerOrAnAdmin() {
        Player alice = joinAt("Alice", 100, 100);
        run(alice, "claim create");
        Player bob = joinAt("Bob", 102, 102);
        // Bob inside is told the claim is not his; outside any claim he is told he stands in none.
        run(bob, "claim delete");
        assertEquals("[Bob] [Claims] Das ist nicht dein Grundstück.", last(bob));
        server.move(bob, at(140, 140));
        run(bob, "claim delete");
        assertEquals("[Bob] [Claims] Du stehst in keinem Grundstück.", last(bob));

        // Deleting refunds the 121 blocks, back to 1000, and removes the row.
        run(alice, "claim delete");
        assertEquals("[Alice] [Claims] Grundstück gelöscht, die Blöcke wurden erstattet.", last(alice));
        assertEquals(1000, blocks(alice));
        assertTrue(plugin().getClaimManager().getClaims().isEmpty());
        assertEquals(List.of(), rows("SELECT id FROM claims"));

        run(alice, "claim create");
        // With Alice offline, an admin holding the delete permission removes her claim. Her refund
        // shows once she rejoins after 6001 ticks, and after 6000 more the players table holds
        // exactly one row, with 1000.
        server.quit(alice);
        server.move(bob, at(101, 101));
        bob.grant("claimsystem.admin.delete");
        run(bob, "claim info");
        assertTrue(last(bob).contains("Besitzer: Alice (879 Blöcke)"), last(bob));
        run(bob, "claim delete");
        assertTrue(plugin().getClaimManager().getClaims().isEmpty());
        server.tick(6001);
        assertEquals(1000, blocks(server.join("Alice")));
        server.tick(6000);
        assertEquals(List.of("1000"), rows("SELECT claim_blocks FROM players"));
    }

    @Test
    void infoFillsEveryPlaceholderAndDescriptionIsStoredAndCut() {
        Player alice = joinAt("Alice", 100, 100);
        joinAt("Bob", 130, 130);
        joinAt("Carol", 130, 130);
        server.quit(server.join("Dave"));
        run(alice, "claim create");
        run(alice, "claim add Bob");
        run(alice, "claim trust Carol");
        run(alice, "claim ban Dave");
        // 120 characters are cut to 100, both in memory and in the stored row.
        String text = "x".repeat(120);
        run(alice, "claim description " + text);
        assertEquals("x".repeat(100), claimOf(alice).getDescription());
        assertEquals(List.of("x".repeat(100)), rows("SELECT description FROM claims"));

        run(alice, "claim info");
        String info = last(alice);
        // The info text carries the id, owner with balance, bounds, size, description, each role
        // list and the flag count. It ends with the creation time as two digits, dot, two digits,
        // dot, four digits, comma, then hours and minutes.
        for (String part : List.of("Grundstück #1", "Besitzer: Alice (879 Blöcke)", "von 95, 95 bis 105, 105", "11 x 11 = 121", "Beschreibung: " + "x".repeat(100),
                "Helfer: Bob", "Vertraut: Carol", "Gebannt: Dave", "Flags: 0, erstellt am ")) {
            assertTrue(info.contains(part), part + " missing in " + info);
        }
        assertTrue(info.matches("(?s).*erstellt am \\d\\d\\.\\d\\d\\.\\d{4}, \\d\\d:\\d\\d"), info);

        // Without text, the usage line is shown; Bob, a helper, cannot set the description.
        run(alice, "claim description");
        assertEquals("[Alice] [Claims] Nutze: /claim description <Text>", last(alice));
        Player bob = server.getPlayer("Bob");
        server.move(bob, at(101, 101));
        run(bob, "claim description meins");
        assertEquals("[Bob] [Claims] Du stehst nicht in deinem eigenen Grundstück.", last(bob));
    }

    @Test
    void expandMovesTheFacedEdgeAndChargesTheBlocks() {
        Player alice = joinAt("Alice", 100, 100);
        run(alice, "claim create");
        Claim c = claimOf(alice);
        // Each yaw faces a different edge, so four expansions by 2 grow 95..105 to 93..107 on both
        // axes: 15 x 15 = 225 blocks, leaving 775.
        for (float yaw : new float[] {0, 90, 180, -90}) {
            server.move(alice, new Location(server.getWorld(), 100.5, 64, 100.5, yaw, 0));
            run(alice, "claim expand 2");
        }
        assertEquals("93 93 107 107", bounds(c));
        assertEquals(1000 - 225, blocks(alice));
        assertEquals(List.of("93|93|107|107"), rows("SELECT min_x, min_z, max_x, max_z FROM claims"));
        assertEquals("[Alice] [Claims] Grundstück angepasst! Neue Fläche: 225", last(alice));

        run(alice, "claim expand abc");
        assertEquals("[Alice] [Claims] Bitte gib eine gültige Zahl ein.", last(alice));
        // Adding 500 on one side of the 15-wide claim costs 500 x 15 = 7500, more than the 775
        // left.
        run(alice, "claim expand 500");
        assertEquals("[Alice] [Claims] Nicht genug Claim-Blöcke! Benötigt: 7500", last(alice));

        // Bob's claim at 100,130 spans z 125..135. Alice, facing yaw 0 again, would push an edge
        // 20 blocks into it, so the expand is refused and the bounds stay.
        Player bob = joinAt("Bob", 100, 130);
        run(bob, "claim create");
        server.move(alice, at(100, 100));
        run(alice, "claim expand 20");
        assertEquals("[Alice] [Claims] Hier überschneidet sich dein Grundstück mit einem anderen!", last(alice));
        assertEquals("93 93 107 107", bounds(c));
    }

    @Test
    void showSendsParticlesOnlyWhileOn() {
        Player alice = joinAt("Alice", 100, 100);
        run(alice, "claim create");
        run(alice, "claim show");
        assertEquals("[Alice] [Claims] Grundstücksränder werden angezeigt.", last(alice));
        // The first takeCounts call clears earlier counts. The test relies on each call returning
        // what gathered since the one before, and reads the second entry over 20 ticks.
        alice.takeCounts();
        server.tick(20);
        assertTrue(alice.takeCounts()[1] > 0);
        run(alice, "claim show");
        assertEquals("[Alice] [Claims] Grundstücksränder ausgeblendet.", last(alice));
        server.tick(20);
        assertEquals(0, alice.takeCounts()[1]);
    }

    @Test
    void sendblocksMovesBalancesToOneOrAll() {
        Player alice = joinAt("Alice", 100, 100);
        Player bob = server.join("Bob");
        Player carol = server.join("Carol");
        // Moving 100 from Alice to Bob leaves 1000 - 100 = 900 and 1000 + 100 = 1100.
        run(alice, "claim sendblocks Bob 100");
        assertEquals(900, blocks(alice));
        assertEquals(1100, blocks(bob));
        assertEquals("[Bob] [Claims] Du hast 100 Claim-Blöcke von Alice erhalten.", last(bob));

        run(alice, "claim sendblocks all 10");
        assertEquals("[Alice] [Claims] Dazu hast du keine Rechte!", last(alice));
        alice.grant("claimsystem.admin.manage");
        // With the manage permission, all sends 10 to each other online player, so Alice pays 2 x
        // 10 = 20: 880, 1110 and 1010.
        run(alice, "claim sendblocks all 10");
        assertEquals(List.of(880, 1110, 1010), List.of(blocks(alice), blocks(bob), blocks(carol)));

        // Sending to oneself is answered like an unknown name.
        for (String bad : List.of("Alice 5", "Nobody 5")) {
            run(alice, "claim sendblocks " + bad);
            assertEquals("[Alice] [Claims] Spieler nicht gefunden.", last(alice));
        }
        run(alice, "claim sendblocks Bob abc");
        assertEquals("[Alice] [Claims] Bitte gib eine gültige Zahl ein.", last(alice));
        // 5000 exceeds the 880 balance, which stays unchanged.
        run(alice, "claim sendblocks Bob 5000");
        assertEquals("[Alice] [Claims] Du hast nicht genug Claim-Blöcke.", last(alice));
        assertEquals(880, blocks(alice));
    }

    @Test
    void reloadRereadsTheMessages() throws IOException {
        Player alice = joinAt("Alice", 100, 100);
        alice.setOp(true);
        // Edits the copied messages.yml on disk; after the reload, claim info answers with the
        // edited text.
        Files.writeString(dataFile("messages.yml").toPath(), Files.readString(dataFile("messages.yml").toPath()).replace("Du stehst in keinem Grundstück.", "Hier ist nichts."));
        run(alice, "claim reload");
        assertEquals("[Alice] [Claims] Alle Dateien wurden neu geladen.", last(alice));
        run(alice, "claim info");
        assertEquals("[Alice] [Claims] Hier ist nichts.", last(alice));
    }

    @Test
    void unknownOrForbiddenSubcommandsAndTabCompletion() {
        Player alice = joinAt("Alice", 100, 100);
        Player bob = server.join("Bob");
        run(alice, "claim create");
        run(alice, "claim foo");
        // An unknown subcommand gets the usage line, which leaves out reload and admin, and reload
        // itself is refused for Alice as a non-operator.
        assertEquals("[Alice] [Claims] Nutze: /claim <add|create|delete|description|expand|flags|give|info|list|punish|sendblocks|show>", last(alice));
        run(alice, "claim reload");
        assertEquals("[Alice] [Claims] Dazu hast du keine Rechte!", last(alice));

        // Completion filters by prefix, hides admin and reload from a plain player, and offers
        // Bob's name for add, kick and sendblocks.
        assertEquals(List.of("delete", "description"), server.suggest(alice, "claim de").stream().sorted().toList());
        assertTrue(server.suggest(alice, "claim ").stream().noneMatch(s -> s.equals("admin") || s.equals("reload")));
        assertEquals(List.of("Bob"), server.suggest(alice, "claim add B"));
        assertEquals(List.of("Bob"), server.suggest(alice, "claim kick B"));
        assertEquals(List.of("Bob"), server.suggest(alice, "claim sendblocks B"));
        run(alice, "claim ban Bob");
        server.quit(bob);
        // A banned player is still offered for unban after going offline.
        assertEquals(List.of("Bob"), server.suggest(alice, "claim unban "));
        alice.setOp(true);
        // As an operator, Alice gets the admin subcommands, and claimblocks offers its actions in
        // the order shown.
        assertEquals(List.of("tp", "transfer"), server.suggest(alice, "claim admin t"));
        assertEquals(List.of("check", "add", "remove", "set", "reset"), server.suggest(alice, "claim admin claimblocks "));
            }
}
