/*
 * Checks that the plugin starts, writing its default files and database and answering the gs
 * alias. It also checks that /claim create stores and charges for a claim, and that an overlapping
 * create is refused while the claims in the way are shown.
 */
package de.obdalio.plugins.WildClaiming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the plug-in starts from plugin.yml, and /claim create makes a stored claim. */
class StartAndCreateTest extends StandInTest {

    @Test
    void startCopiesFilesAndRegistersTheCommandWithItsAliases() {
        for (String f : List.of("config.yml", "database.yml", "messages.yml", "claimflags.yml", "menus/dialogs.yml", "menus/flags.yml", "database.db")) {
            assertTrue(dataFile(f).exists(), f);
        }
        Player alice = server.join("Alice");
        run(alice, "gs info");
        assertEquals("[Alice] [Claims] Du stehst in keinem Grundstück.", last(alice));
    }

    @Test
    void createMakesAStoredClaimAndRefusesAnOverlap() {
        Player alice = joinAt("Alice", 100, 100);
        run(alice, "claim create");
        // A claim around 100,100 spans 95..105, 11 x 11 = 121 blocks, leaving 1000 - 121 = 879.
        assertReceived(alice, "Grundstück erstellt! (121 Blöcke)");

        run(alice, "claim info");
        assertReceived(alice, "Besitzer: Alice (879 Blöcke)");
        assertReceived(alice, "von 95, 95 bis 105, 105");
        assertEquals(List.of(alice.getUniqueId() + "|world|95|95|105|105"), rows("SELECT owner_uuid, world_name, min_x, min_z, max_x, max_z FROM claims"));

        // Carol's claim at 117 spans 112..122, and Bob's at 109 would span 104..114, overlapping
        // both; 3 ticks later Bob sees diamond at a corner of each.
        run(joinAt("Carol", 117, 100), "claim create");
        Player bob = joinAt("Bob", 109, 100);
        run(bob, "claim create");
        assertEquals("[Bob] [Claims] Hier überschneidet sich dein Grundstück mit einem anderen!", last(bob));
        assertEquals(2, rows("SELECT id FROM claims").size());
        server.tick(3);
        assertEquals(Material.DIAMOND_BLOCK, bob.seenBlock(new Location(server.getWorld(), 105, 63, 95)));
        assertEquals(Material.DIAMOND_BLOCK, bob.seenBlock(new Location(server.getWorld(), 112, 63, 95)));
    }
}
