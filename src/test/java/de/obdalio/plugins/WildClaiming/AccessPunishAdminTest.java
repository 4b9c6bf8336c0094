/*
 * Drives the sharing, ban and kick, admin and handover commands as players through the test
 * harness. It checks the exact chat output, player positions and the rows in the claim tables.
 * Every test starts with an owner standing in a fresh claim around 100,100 and a second player
 * inside it at 102,102. The claim is read from the owner's location right after creation, so the
 * setup order matters. Messages are compared word for word, so editing a message file changes
 * these tests.
 */
package de.obdalio.plugins.WildClaiming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obdalio.plugins.WildClaiming.data.Claim;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 9, 10, 11 and 13: sharing, punishing, the admin console and handing a claim over. */
class AccessPunishAdminTest extends StandInTest {
    Player alice, bob;
    /**
     * Read once in setup. Later assertions check this same object to show that commands change the
     * claim in memory, not only in the database.
     */
    Claim claim;

    @BeforeEach
    void claimWithAVisitor() {
        alice = joinAt("Alice", 100, 100);
        run(alice, "claim create");
        claim = plugin().getClaimManager().getClaimAt(alice.getLocation());
        bob = joinAt("Bob", 102, 102);
    }

    /**
     * Each row comes back as "uuid|type", which is the form the assertions compare.
     */
    List<String> trusts() { return rows("SELECT user_uuid, type FROM claim_trusts"); }

    @Test
    void addTrustAndRemoveFollowTheDatabase() {
        run(alice, "claim add Bob");
        assertEquals("[Alice] [Claims] Bob ist jetzt Helfer.", last(alice));
        // Adding stores one MEMBER row. Adding again gives the "already" message and no second
        // row.
        assertEquals(List.of(bob.getUniqueId() + "|MEMBER"), trusts());
        run(alice, "claim add Bob");
        assertEquals("[Alice] [Claims] Bob ist bereits Helfer.", last(alice));

        // Trusting a member replaces the role: the UUID moves from members to trusted, and the
        // single row changes its type to TRUSTED.
        run(alice, "claim trust Bob");
        assertTrue(claim.isTrusted(bob.getUniqueId()));
        assertFalse(claim.isMember(bob.getUniqueId()));
        assertEquals(List.of(bob.getUniqueId() + "|TRUSTED"), trusts());
        // The player is now trusted rather than a member, so unadd reports that they are no
        // helper. A second untrust after the row is gone reports "not trusted".
        run(alice, "claim unadd Bob");
        assertEquals("[Alice] [Claims] Der Spieler ist kein Helfer.", last(alice));
        run(alice, "claim untrust Bob");
        assertEquals(List.of(), trusts());
        run(alice, "claim untrust Bob");
        assertEquals("[Alice] [Claims] Der Spieler ist nicht vertraut.", last(alice));

        run(alice, "claim add Alice");
        assertEquals("[Alice] [Claims] Du kannst dich nicht selbst hinzufügen.", last(alice));
        run(alice, "claim add Dave");
        assertEquals("[Alice] [Claims] Der Spieler ist nicht online.", last(alice));
        // The visitor stands in a claim they don't own, so the command is refused before the
        // target name is looked at.
        run(bob, "claim add Alice");
        assertEquals("[Bob] [Claims] Du stehst nicht in deinem eigenen Grundstück.", last(bob));
    }

    @Test
    void kickAndBanKeepStrangersOutButNeverMembers() {
        run(alice, "claim kick Bob");
        // Kicking moves the visitor to 0.5, 64.0, 0.5, a point outside the claim.
        assertEquals("world 0.5 64.0 0.5", bob.getLocation().toString());
        assertEquals("[Alice] [Claims] Bob wurde hinausgeworfen.", last(alice));

        run(alice, "claim ban Bob");
        assertEquals(List.of(bob.getUniqueId().toString()), rows("SELECT user_uuid FROM claim_bans"));
        // A banned player's move into the claim is refused, and a teleport into it leaves them at
        // x 0.5 with an action-bar notice.
        assertFalse(server.move(bob, at(101, 101)));
        bob.teleportAsync(at(101, 101));
        assertEquals(0.5, bob.getLocation().getX());
        assertEquals("[Bob actionbar] Du wurdest aus dem Grundstück geworfen!", last(bob));

        run(alice, "claim unban Bob");
        assertEquals(List.of(), rows("SELECT user_uuid FROM claim_bans"));
        run(alice, "claim unban Bob");
        assertEquals("[Alice] [Claims] Der Spieler ist nicht gebannt.", last(alice));
        // A name the server has never seen gives "not found".
        run(alice, "claim ban Zed");
        assertEquals("[Alice] [Claims] Spieler nicht gefunden.", last(alice));

        // Once the player is a member they may walk in and can no longer be banned. kickall then
        // finds nobody, because the only player inside is a member.
        run(alice, "claim add Bob");
        assertTrue(server.move(bob, at(101, 101)));
        run(alice, "claim ban Bob");
        assertEquals("[Alice] [Claims] Diesen Spieler kannst du nicht bestrafen.", last(alice));
        run(alice, "claim kickall");
        assertEquals("[Alice] [Claims] Niemand gefunden.", last(alice));
    }

    @Test
    void banInAClaimOverTheKickTargetLeavesThePlayerThere() {
        // The new player joins at the world spawn and claims there, so the kick target 0.5, 64.0,
        // 0.5 lies inside this second claim, which gets id 2.
        Player carol = server.join("Carol");
        run(carol, "claim create");
        server.move(bob, at(1, 1));
        // Standard error is captured to prove the ban prints nothing. The banned player stays at
        // 1.5, 1.5, because the kick target lies inside the same claim.
        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        System.setErr(new PrintStream(errors));
        try { run(carol, "claim ban Bob"); } finally { System.setErr(err); }
        assertEquals("", errors.toString());
        assertEquals("[Carol] [Claims] Bob wurde gebannt.", last(carol));
        assertEquals(List.of("2|" + bob.getUniqueId()), rows("SELECT claim_id, user_uuid FROM claim_bans"));
        assertEquals("world 1.5 64.0 1.5", bob.getLocation().toString());
    }

    @Test
    void banallAndUnbanallClearTheBans() {
        Player carol = joinAt("Carol", 103, 103);
        // The player joins once and leaves, so an offline player is known and can be banned by
        // name.
        server.quit(server.join("Dave"));
        run(alice, "claim ban Dave");
        // banall kicks both strangers inside to x 0.5 and keeps them out. A second banall reports
        // that the claim is already closed to everyone.
        run(alice, "claim banall");
        assertEquals(0.5, carol.getLocation().getX());
        assertEquals(0.5, bob.getLocation().getX());
        assertFalse(server.move(carol, at(101, 101)));
        run(alice, "claim banall");
        assertEquals("[Alice] [Claims] Das Grundstück ist bereits für alle gesperrt.", last(alice));
        run(alice, "claim unbanall");
        // unbanall deletes every ban row, including the one for the offline player.
        assertEquals(List.of(), rows("SELECT user_uuid FROM claim_bans"));
        assertTrue(server.move(carol, at(101, 101)));
    }

    @Test
    void adminActions() throws InterruptedException {
        Player carol = server.join("Carol");
        carol.setOp(true);
        // Claim ids start at 1, so the owner's claim is #1. A non-number shows the
        // NumberFormatException text, and an unknown id shows its own message.
        run(carol, "claim admin tp 1");
        assertEquals("world 100.5 100.0 100.5", carol.getLocation().toString());
        run(carol, "claim admin tp x");
        assertEquals("[Carol] [Claims] Fehler: For input string: \"x\"", last(carol));
        run(carol, "claim admin tp 9");
        assertEquals("[Carol] [Claims] Kein Grundstück mit dieser ID.", last(carol));

        server.quit(alice);
        // 879 is the default 1000 minus the 121 blocks of the 11 × 11 claim. The loop splits each
        // step at ":" into command and expected balance: 879 + 50 = 929, 929 − 29 = 900, set 500,
        // reset 1000.
        run(carol, "claim admin claimblocks check Alice");
        assertEquals("[Carol] [Claims] Alice hat 879 Claim-Blöcke.", last(carol));
        for (String step : List.of("add Alice 50:929", "remove Alice 29:900", "set Alice 500:500", "reset Alice:1000")) {
            run(carol, "claim admin claimblocks " + step.split(":")[0]);
            assertEquals(Integer.parseInt(step.split(":")[1]), plugin().getPlayerManager().getBlocks(alice.getUniqueId()), step);
        }
        run(carol, "claim admin claimblocks check Alice");
        assertEquals("[Carol] [Claims] Alice hat 1000 Claim-Blöcke.", last(carol));
        run(carol, "claim admin claimblocks reset Alice");
        assertEquals("[Carol] [Claims] Der Spieler hat bereits den Standardwert von 1000 Blöcken.", last(carol));
        // A missing amount shows the usage line and leaves the balance at 1000.
        run(carol, "claim admin claimblocks set Alice");
        assertEquals("[Carol] [Claims] Nutze: admin claimblocks set <spieler> <menge>", last(carol));
        assertEquals(1000, plugin().getPlayerManager().getBlocks(alice.getUniqueId()));
        run(carol, "claim admin claimblocks add Alice 0");
        assertEquals("[Carol] [Claims] Gib eine Menge ungleich 0 an.", last(carol));

        run(carol, "claim admin list Alice");
        assertEquals("[Carol] [Claims] #1 - world - 121 Blöcke", last(carol));
        // The transfer rewrites owner_uuid, and a second transfer to the same player is refused.
        run(carol, "claim admin transfer 1 Bob");
        assertEquals(List.of(bob.getUniqueId().toString()), rows("SELECT owner_uuid FROM claims"));
        run(carol, "claim admin transfer 1 Bob");
        assertEquals("[Carol] [Claims] Dieser Spieler besitzt das Grundstück bereits.", last(carol));

        // The first bypass call turns bypass on, so an op can break a block in someone else's
        // claim. The second turns it off, and breaking is refused again.
        run(carol, "claim admin bypass");
        assertTrue(server.breakBlock(carol, server.getWorld().getBlockAt(100, 63, 100)));
        run(carol, "claim admin bypass");
        assertEquals("[Carol] [Claims] Admin-Bypass deaktiviert.", last(carol));
        assertFalse(server.breakBlock(carol, server.getWorld().getBlockAt(101, 63, 101)));

        // A few milliseconds pass before the search with a threshold of 0 days, which lists claim
        // #1. Clicking its slot 10 deletes it, and deleteall then finds no claims for the new
        // owner.
        Thread.sleep(5);
        run(carol, "claim admin findabandoned 0");
        assertEquals("[Carol menu]   10: Grundstück #1", carol.received().get(carol.received().size() - 2));
        server.clickSlot(carol, 10, false);
        assertTrue(plugin().getClaimManager().getClaims().isEmpty());
        run(carol, "claim admin deleteall Bob");
        assertEquals("[Carol] [Claims] Dieser Spieler hat keine Grundstücke.", last(carol));
    }

    @Test
    void giveHandsTheClaimOverThroughTheDialog() {
        run(alice, "claim give Bob");
        // The dialog's text field is prefilled with the name typed after "give", and pressing
        // button 1 without input uses that prefill.
        assertEquals("[Alice dialog]   input player_input [Bob]", alice.received().get(alice.received().size() - 3));
        server.pressDialog(alice, 1, Map.of());
        assertEquals("[Alice] Erfolgreich an Bob übergeben!", last(alice));
        assertEquals(bob.getUniqueId(), claim.getOwner());
        assertEquals(List.of(bob.getUniqueId().toString()), rows("SELECT owner_uuid FROM claims"));

        run(bob, "claim give");
        // The new owner tries to hand the claim to an unknown name, and ownership stays unchanged.
        // The former owner now stands outside any claim of their own and gets the "not in own
        // claim" error.
        server.pressDialog(bob, 1, Map.of("player_input", "Nobody"));
        assertEquals("[Bob] Spieler nicht gefunden.", last(bob));
        assertEquals(bob.getUniqueId(), claim.getOwner());
        run(alice, "claim give Bob");
        assertEquals("[Alice] [Claims] Du stehst nicht in deinem eigenen Grundstück.", last(alice));
    }
}
