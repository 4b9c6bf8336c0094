/*
 * Opens the chest menus and dialogs the way a player would, by clicking slots and pressing dialog
 * buttons through the test harness. It then checks item names and lore, the claim objects and the
 * stored rows. The helpers render Adventure components as plain text, so assertions compare
 * visible strings. Every test starts with the owner in a fresh claim #1 around 100,100 and a
 * second player online at spawn. The slot numbers follow the menu layout, so a layout change
 * shifts them.
 */
package de.obdalio.plugins.WildClaiming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obdalio.plugins.WildClaiming.data.Claim;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 14 and 15: the main menu, the claim list, the dashboard, its dialogs and the flag menu. */
class MenusTest extends StandInTest {
    Player alice, bob;
    Claim claim;

    @BeforeEach
    void claimWithMenuOpen() {
        alice = joinAt("Alice", 100, 100);
        bob = server.join("Bob");
        run(alice, "claim create");
        claim = plugin().getClaimManager().getClaimAt(alice.getLocation());
    }

    /**
     * Drops colours and formatting, so a name matches however the menu styles it.
     */
    static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    /**
     * Returns null when no inventory is open, which tests use to see that a menu closed.
     */
    static String title(Player p) { return p.getOpenInventory() == null ? null : plain(p.getOpenInventory().title()); }

    /**
     * Fails with an exception on an empty slot, so tests check empty slots with getItem directly.
     */
    static String name(Player p, int slot) { return plain(p.getOpenInventory().getItem(slot).getItemMeta().displayName()); }

    static String lore(Player p, int slot) {
        // Lore lines are joined with newlines, so contains can look for a single line.
        return String.join("\n", p.getOpenInventory().getItem(slot).getItemMeta().lore().stream().map(MenusTest::plain).toList());
    }

    /**
     * Left-clicks the slots in order, each on whatever menu the previous click opened.
     */
    void click(Player p, int... slots) { for (int s : slots) server.clickSlot(p, s, false); }

    @Test
    void mainMenuOffersCreateAndTheShovelThenTheCooldown() {
        // Outside any claim, the main menu shows the list, create and shovel entries at slots 10,
        // 13 and 16.
        server.move(alice, at(140, 140));
        run(alice, "claim");
        assertEquals(List.of("Meine Grundstücke", "Grundstück erstellen", "Claim-Schaufel holen"), List.of(name(alice, 10), name(alice, 13), name(alice, 16)));
        click(alice, 16);
        assertTrue(alice.getInventory().contains(Material.GOLDEN_SHOVEL));
        // After the shovel is taken, slot 16 shows an mm:ss cooldown that starts at 04 or 05
        // minutes.
        assertTrue(name(alice, 16).matches("Schaufel wieder in 0[45]:\\d\\d"), name(alice, 16));
        // Slot 13 creates a claim at the current spot and closes the menu, making two claims in
        // all.
        click(alice, 13);
        assertNull(alice.getOpenInventory());
        assertEquals(2, plugin().getClaimManager().getClaims().size());

        // Inside a claim, slot 13 names that claim. For the owner, clicking it opens the dashboard
        // titled with the claim.
        server.move(bob, at(100, 100));
        run(bob, "claim");
        assertEquals("Grundstück #1", name(bob, 13));
        server.move(alice, at(100, 100));
        run(alice, "claim");
        click(alice, 13);
        assertEquals("Grundstück #1", title(alice));
    }

    @Test
    void claimListShowsRolesAndPages() {
        // 29 claims spaced 20 blocks apart on X are too far apart to overlap. With the membership
        // in claim #1 that makes 30 entries.
        plugin().getPlayerManager().setBlocks(bob.getUniqueId(), 100_000);
        for (int i = 0; i < 29; i++) {
            server.move(bob, at(300 + 20 * i, 300));
            run(bob, "claim create");
        }
        server.move(bob, at(100, 100));
        run(alice, "claim add Bob");
        run(bob, "claim list");
        // The member claim sorts first at slot 10, and the last slot, 43, holds an owned one. A
        // page takes 28 entries, so page two holds only #29 and #30 at slots 10 and 11, and slot
        // 12 stays empty.
        assertTrue(lore(bob, 10).contains("Rolle: Helfer"));
        assertTrue(lore(bob, 43).contains("Rolle: Besitzer"));
        click(bob, 53);
        assertEquals("« Vorherige Seite", name(bob, 45));
        assertEquals(List.of("Grundstück #29", "Grundstück #30"), List.of(name(bob, 10), name(bob, 11)));
        assertNull(bob.getOpenInventory().getItem(12));
        click(bob, 45);
        assertEquals("Nächste Seite »", name(bob, 53));

        Player carol = server.join("Carol");
        run(carol, "claim list");
        // With no claims, slot 22 shows a notice item instead.
        assertEquals("Du hast noch keine Grundstücke.", name(carol, 22));
        run(alice, "claim list");
        assertTrue(lore(alice, 10).contains("Rolle: Besitzer"));
        click(alice, 10);
        assertEquals("Grundstück #1", title(alice));
    }

    @Test
    void dashboardListsRemoveFromMemoryAndDatabase() {
        server.join("Carol");
        server.join("Dave");
        run(alice, "claim add Bob");
        run(alice, "claim trust Carol");
        run(alice, "claim ban Dave");
        run(alice, "claim");
        // Slot 13 opens the dashboard and slot 20 the member list. Clicking an entry removes it,
        // and an empty list shows its notice at 22.
        click(alice, 13, 20);
        assertEquals("Bob", name(alice, 10));
        click(alice, 10);
        assertEquals("Niemand eingetragen.", name(alice, 22));
        // The clicks go back, open the trusted list at 22 and remove its entry, go back again and
        // open the ban list at 24.
        click(alice, 49, 22, 10, 49, 24);
        assertEquals("Dave", name(alice, 10));
        click(alice, 10);
        assertTrue(claim.getMembers().isEmpty() && claim.getTrusted().isEmpty() && claim.getBannedPlayers().isEmpty());
        // Both tables must be empty and a restart must bring back no entries, which proves the
        // removal reached the database and not just memory.
        assertEquals(List.of(), rows("SELECT user_uuid FROM claim_trusts UNION SELECT user_uuid FROM claim_bans"));
        restart();
        Claim again = plugin().getClaimManager().getClaim(1);
        assertTrue(again.getMembers().isEmpty() && again.getTrusted().isEmpty() && again.getBannedPlayers().isEmpty());
    }

    @Test
    void rightClickOnBansTogglesNoEnter() {
        run(alice, "claim");
        click(alice, 13);
        assertTrue(lore(alice, 24).contains("Fremde aussperren: Deaktiviert"));
        // A right click on the ban button at slot 24 toggles player_no_enter, stores it as a row
        // and keeps strangers out.
        server.clickSlot(alice, 24, true);
        assertTrue(lore(alice, 24).contains("Fremde aussperren: Aktiviert"));
        assertEquals(List.of("player_no_enter|true"), rows("SELECT flag_key, flag_value FROM claim_flags"));
        assertFalse(server.move(bob, at(101, 101)));
    }

    @Test
    void teleportCountsDownAndMovingCancels() {
        // Starting 3 blocks from the centre, slot 31 begins a countdown. After 20 ticks 2 s
        // remain, and 40 ticks later the player stands at 100.5, 64.0, 100.5.
        server.move(alice, at(103, 97));
        run(alice, "claim");
        click(alice, 13, 31);
        server.tick(20);
        assertEquals("[Alice actionbar] Teleport in: 2s", last(alice));
        server.tick(40);
        assertEquals("[Alice] Teleportation erfolgreich!", last(alice));
        assertEquals("world 100.5 64.0 100.5", alice.getLocation().toString());

        run(alice, "claim");
        click(alice, 13, 31);
        server.tick(20);
        // Moving during the countdown cancels it, and no teleport follows afterwards.
        server.move(alice, at(103, 103));
        server.tick(20);
        assertEquals("[Alice] Teleportation abgebrochen! Du hast dich bewegt.", last(alice));
        server.tick(40);
        assertEquals("world 103.5 64.0 103.5", alice.getLocation().toString());

        // With the bypass permission, the teleport happens at once without any ticks.
        alice.grant("claimsystem.teleport.bypass");
        run(alice, "claim");
        click(alice, 13, 31);
        assertEquals("world 100.5 64.0 100.5", alice.getLocation().toString());
    }

    @Test
    void dashboardDialogsDescribeExpandAndDelete() {
        run(alice, "claim");
        // Slot 33 opens the description dialog. Button 1 saves the input to the claim and the
        // database; button 2 discards it and returns to the dashboard.
        click(alice, 13, 33);
        server.pressDialog(alice, 1, Map.of("desc_input", "Am See"));
        assertEquals("Am See", claim.getDescription());
        assertEquals(List.of("Am See"), rows("SELECT description FROM claims"));
        click(alice, 33);
        server.pressDialog(alice, 2, Map.of("desc_input", "Anders"));
        assertEquals("Am See", claim.getDescription());
        assertEquals("Grundstück #1", title(alice));

        click(alice, 39);
        // Non-numeric input is rejected. "4" extends the claim by 4 blocks, here moving max Z from
        // 105 to 109.
        server.pressDialog(alice, 1, Map.of("expand_input", "abc"));
        assertReceived(alice, "[Alice] Bitte gib eine gültige Zahl ein!");
        click(alice, 39);
        server.pressDialog(alice, 1, Map.of("expand_input", "4"));
        assertEquals(109, claim.getMaxZ());

        // In the delete dialog, button 2 keeps the claim and button 1 deletes it. The deletion
        // refunds blocks back to 1000 and opens the claim list.
        click(alice, 41);
        server.pressDialog(alice, 2, Map.of());
        assertEquals(1, plugin().getClaimManager().getClaims().size());
        click(alice, 41);
        server.pressDialog(alice, 1, Map.of());
        assertTrue(plugin().getClaimManager().getClaims().isEmpty());
        assertEquals(1000, plugin().getPlayerManager().getBlocks(alice.getUniqueId()));
        assertEquals("Grundstücke", title(alice));
    }

    @Test
    void flagMenuStepsResetsAndStoresFlagsWhichProtectionFollows() {
        run(alice, "claim flags");
        // break_blocks starts at its default "Helfer" and a left click steps it to "Vertraute". A
        // right click restores the default by removing the claim's own value, so getFlag falls
        // back to the config.
        assertEquals("Blöcke abbauen", name(alice, 10));
        assertTrue(lore(alice, 10).contains("Status: Helfer"));
        click(alice, 10);
        assertTrue(lore(alice, 10).contains("Status: Vertraute"));
        server.clickSlot(alice, 10, true);
        assertTrue(lore(alice, 10).contains("Status: Helfer"));
        assertNull(claim.getFlags().get("break_blocks"));

        assertEquals("PvP", name(alice, 43));
        // While pvp is off, damage from the owner to a player inside is cancelled. One click turns
        // it on, and the same event goes through.
        server.move(bob, at(101, 101));
        assertTrue(server.fire(new EntityDamageByEntityEvent(alice, bob, EntityDamageEvent.DamageCause.ENTITY_ATTACK)).isCancelled());
        click(alice, 43);
        assertTrue(lore(alice, 43).contains("Status: AN"));
        assertFalse(server.fire(new EntityDamageByEntityEvent(alice, bob, EntityDamageEvent.DamageCause.ENTITY_ATTACK)).isCancelled());

        // Slot 53 opens page two, where two clicks step the time of day to NOON.
        click(alice, 53);
        assertEquals("Tageszeit", name(alice, 13));
        click(alice, 13, 13);
        assertEquals("NOON", claim.getFlag("player_time"));
        assertEquals("Titel beim Betreten", name(alice, 15));
        // Text flags use a dialog, and empty input stores "OFF" rather than an empty string.
        click(alice, 15);
        server.pressDialog(alice, 1, Map.of("flag_input", "Willkommen"));
        assertEquals("Willkommen", claim.getFlag("enter_title"));
        click(alice, 15);
        server.pressDialog(alice, 1, Map.of("flag_input", ""));
        assertEquals("OFF", claim.getFlag("enter_title"));
        // Only flags with a value of their own have rows, so the reset break_blocks has none.
        assertEquals(List.of("enter_title|OFF", "player_time|NOON", "pvp|true"), rows("SELECT flag_key, flag_value FROM claim_flags ORDER BY flag_key"));

        server.move(bob, at(101, 101));
        // A non-owner standing inside the claim cannot open its flag menu.
        run(bob, "claim flags");
        assertEquals("[Bob] [Claims] Das ist nicht dein Grundstück.", last(bob));
    }

    @Test
    void aFlagWithoutPermissionIsLockedAndStays() {
        // The value is set through the manager, so it is stored before the menu opens.
        plugin().getClaimManager().updateFlag(claim, "pvp", true);
        // Without the flag's permission the item shows as locked, and neither a left click nor a
        // right-click reset changes the value or its row.
        alice.deny("claimsystem.flag.pvp");
        run(alice, "claim flags");
        assertTrue(lore(alice, 43).contains("Keine Berechtigung!"));
        click(alice, 43);
        assertEquals(true, claim.getFlag("pvp"));
        server.clickSlot(alice, 43, true);
        assertEquals(List.of("pvp|true"), rows("SELECT flag_key, flag_value FROM claim_flags"));
    }

    @Test
    void abandonedMenuPagesThroughItsList() throws IOException {
        // 28 new claims plus #1 make 29, one more than fits on a page.
        plugin().getPlayerManager().setBlocks(alice.getUniqueId(), 100_000);
        for (int i = 0; i < 28; i++) {
            server.move(alice, at(300 + 20 * i, 300));
            run(alice, "claim create");
        }
        // With the server stopped, the owner's line in players.tsv gets everything after its last
        // tab replaced by a time 40 days back. Starting again reads that time in.
        server.stop();
        Path players = folder.toPath().resolve("players.tsv");
        long fortyDaysAgo = System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000;
        Files.write(players, Files.readAllLines(players).stream()
                .map(l -> l.startsWith(alice.getUniqueId().toString()) ? l.substring(0, l.lastIndexOf('\t') + 1) + fortyDaysAgo : l).toList());
        start();
        Player carol = server.join("Carol");
        carol.setOp(true);
        // Without a day count the search lists the 40-day-old claims. Page two holds only #29, and
        // clicking it deletes that claim, leaving 28.
        run(carol, "claim admin findabandoned");
        assertTrue(lore(carol, 10).contains("Inaktiv seit 40 Tagen"));
        click(carol, 53);
        assertEquals("« Vorherige Seite", name(carol, 45));
        assertEquals("Grundstück #29", name(carol, 10));
        click(carol, 10);
        assertEquals(28, plugin().getClaimManager().getClaims().size());
    }
}
