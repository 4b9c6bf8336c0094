/*
 * Drives claim selection with a golden shovel through block clicks at y 63. A left click marks the
 * first corner, and a right click marks the second and creates the claim. A left click on a
 * claim's own corner picks that corner up, so the next left click moves it while the opposite
 * corner stays. The tests check messages, the blocks each player is shown, the claim's bounds, the
 * block balance and the stored row.
 */
package de.obdalio.plugins.WildClaiming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obdalio.plugins.WildClaiming.data.Claim;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 3: the golden shovel selects, creates, resizes and shows claims. */
class ShovelTest extends StandInTest {
    Player alice, bob;

    @BeforeEach
    void holdShovels() {
        alice = server.join("Alice");
        bob = server.join("Bob");
        // Both players start holding the shovel; the last test switches and drops it to cancel
        // selections.
        server.hold(alice, Material.GOLDEN_SHOVEL);
        server.hold(bob, Material.GOLDEN_SHOVEL);
    }

    void left(Player p, int x, int z) { server.click(p, Action.LEFT_CLICK_BLOCK, server.getWorld().getBlockAt(x, 63, z)); }

    void right(Player p, int x, int z) { server.click(p, Action.RIGHT_CLICK_BLOCK, server.getWorld().getBlockAt(x, 63, z)); }

    /**
     * Returns the block the player is shown at that spot, or null when that player was shown
     * nothing there.
     */
    Material seen(Player p, int x, int z) { return p.seenBlock(server.getWorld().getBlockAt(x, 63, z).getLocation()); }

    /**
     * The manager's first claim; the tests that call this have made only one claim by then.
     */
    Claim claim() { return plugin().getClaimManager().getClaims().iterator().next(); }

    @Test
    void twoCornersMakeTheClaim() {
        left(alice, 100, 100);
        assertEquals("[Alice actionbar] Position 1 gesetzt.", last(alice));
        // Only Alice sees the gold marker at her first corner.
        assertEquals(Material.GOLD_BLOCK, seen(alice, 100, 100));
        assertNull(seen(bob, 100, 100));
        right(alice, 112, 109);
        // Corners 100,100 and 112,109 give 13 x 10 = 130 blocks, leaving 1000 - 130 = 870, and the
        // marker turns back to grass.
        assertEquals("[Alice] [Claims] Grundstück erstellt! (130 Blöcke)", last(alice));
        assertEquals("100 100 112 109", claim().getMinX() + " " + claim().getMinZ() + " " + claim().getMaxX() + " " + claim().getMaxZ());
        assertEquals(Material.GRASS_BLOCK, seen(alice, 100, 100));
        assertEquals(870, blocks(alice));
    }

    @Test
    void selectionRefusalsChangeNothing() {
        left(alice, 100, 100);
        // 100..105 is only 6 blocks wide, below the 10-block minimum.
        right(alice, 105, 120);
        assertEquals("[Alice] [Claims] Zu klein! Jede Seite braucht mindestens 10 Blöcke.", last(alice));
        left(alice, 100, 100);
        // 100..140 is 41 x 41 = 1681 blocks, more than the 1000 balance.
        right(alice, 140, 140);
        assertEquals("[Alice] [Claims] Nicht genug Claim-Blöcke! Benötigt: 1681", last(alice));
        left(alice, 100, 100);
        right(alice, 110, 110);
        // Left-clicking inside Alice's claim tells Bob its owner, and his selection around it is
        // refused as an overlap.
        left(bob, 105, 100);
        assertEquals("[Bob actionbar] Besitzer: Alice", last(bob));
        left(bob, 95, 95);
        right(bob, 115, 115);
        assertEquals("[Bob] [Claims] Hier überschneidet sich dein Grundstück mit einem anderen!", last(bob));
        assertEquals(1, plugin().getClaimManager().getClaims().size());
    }

    @Test
    void aHeldCornerResizesAndTheOppositeCornerStays() {
        left(alice, 100, 100);
        right(alice, 109, 109);
        // Left-clicking the claim's own corner picks it up, marked in redstone. The next left
        // click moves it to 114,119, giving 15 x 20 = 300 blocks and leaving 700.
        left(alice, 109, 109);
        assertEquals("[Alice actionbar] Ecke gewählt – klicke links auf die neue Position.", last(alice));
        assertEquals(Material.REDSTONE_BLOCK, seen(alice, 109, 109));
        left(alice, 114, 119);
        assertEquals("100 100 114 119", claim().getMinX() + " " + claim().getMinZ() + " " + claim().getMaxX() + " " + claim().getMaxZ());
        assertEquals(1000 - 300, blocks(alice));
        assertEquals(List.of("100|100|114|119"), rows("SELECT min_x, min_z, max_x, max_z FROM claims"));

        // Shrinking back to 109,109 gives 10 x 10 = 100 and refunds the difference, leaving 900.
        left(alice, 114, 119);
        left(alice, 109, 109);
        assertEquals(1000 - 100, blocks(alice));
        assertEquals("[Alice actionbar] Grundstück angepasst! Neue Fläche: 100", last(alice));

        // Bob's claim at 130..139 is in the way of moving Alice's corner to 135,115, and 103,103
        // would leave 4 x 4. Both are refused, and the stored row keeps 100..109.
        left(bob, 130, 100);
        right(bob, 139, 109);
        left(alice, 109, 109);
        left(alice, 135, 115);
        assertReceived(alice, "überschneidet");
        left(alice, 109, 109);
        left(alice, 103, 103);
        assertEquals("[Alice] [Claims] Zu klein! Jede Seite braucht mindestens 10 Blöcke.", last(alice));
        assertEquals(List.of("100|100|109|109"), rows("SELECT min_x, min_z, max_x, max_z FROM claims WHERE owner_uuid = '" + alice.getUniqueId() + "'"));
    }

    @Test
    void aClickOnAClaimShowsItsBorderForAWhile() {
        left(alice, 100, 100);
        right(alice, 109, 109);
        // After 200 idle ticks, Bob's click shows him Alice's border: diamond at her corner 3
        // ticks later, and grass again after 200 more.
        server.tick(200);
        left(bob, 104, 100);
        assertEquals("[Bob actionbar] Besitzer: Alice", last(bob));
        server.tick(3);
        assertEquals(Material.DIAMOND_BLOCK, seen(bob, 100, 100));
        server.tick(200);
        assertEquals(Material.GRASS_BLOCK, seen(bob, 100, 100));
    }

    @Test
    void switchingDroppingOrQuittingCancels() {
        left(alice, 100, 100);
        // Switching to stone drops the first corner, so the right click makes no claim and a left
        // click with stone is not cancelled.
        server.hold(alice, Material.STONE);
        assertEquals("[Alice actionbar] Auswahl aufgehoben.", last(alice));
        right(alice, 110, 110);
        assertTrue(plugin().getClaimManager().getClaims().isEmpty());
        assertFalse(server.click(alice, Action.LEFT_CLICK_BLOCK, server.getWorld().getBlockAt(100, 63, 100)));

        server.hold(alice, Material.GOLDEN_SHOVEL);
        left(alice, 100, 100);
        right(alice, 109, 109);
        left(alice, 100, 100);
        // Dropping the shovel while a corner is held ends the resize. The next click starts a
        // fresh selection, which quitting clears, and the one claim remains.
        server.fire(new PlayerDropItemEvent(alice, new Item(alice.getLocation(), new ItemStack(Material.GOLDEN_SHOVEL))));
        assertEquals("[Alice actionbar] Größenänderung abgebrochen.", last(alice));
        left(alice, 120, 120);
        assertEquals("[Alice actionbar] Position 1 gesetzt.", last(alice));
        server.quit(alice);
        assertEquals("[Alice actionbar] Auswahl aufgehoben.", last(alice));
        assertEquals(1, plugin().getClaimManager().getClaims().size());
    }
}
