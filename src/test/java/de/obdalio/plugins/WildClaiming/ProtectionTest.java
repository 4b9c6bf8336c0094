/*
 * Checks through the test server's events how a claim made by Alice around 100,100 guards its
 * ground. Strangers are blocked, helpers are allowed, and flags set through the claim manager
 * loosen or tighten each kind of action. Ground outside any claim stays open, and walking in or
 * out applies the claim's texts, time, weather, entry ban and biome. Each test starts from the
 * setup below and changes flags one at a time, so every assertion sees the flags set earlier in
 * the same test. Note that breakBlock, place, move and teleport report whether the action went
 * through, while click, hit and cancelled report whether it was cancelled.
 */
package de.obdalio.plugins.WildClaiming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obdalio.plugins.WildClaiming.data.Claim;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.WeatherType;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 16 and 17: claims protect by their flags and roles, and entering or leaving one shows and sets its flags. */
class ProtectionTest extends StandInTest {
    /**
     * Alice owns the claim, Bob stays a stranger and Carol becomes a helper; Bob and Carol both
     * start at 140,140, outside the claim.
     */
    Player alice, bob, helper;
    Claim claim;

    @BeforeEach
    void claimWithAHelperAndAStranger() {
        alice = joinAt("Alice", 100, 100);
        // Created at 100,100, the claim covers 95..105 on both axes, so x or z of 95 to 105 is
        // inside and 94 or 106 is outside.
        run(alice, "claim create");
        claim = plugin().getClaimManager().getClaimAt(alice.getLocation());
        bob = joinAt("Bob", 140, 140);
        helper = joinAt("Carol", 140, 140);
        // Makes Carol a helper, which lets her build and interact, but the beacon below only
        // breaks for her once she is also trusted.
        run(alice, "claim add Carol");
    }

    /**
     * Y 63 is the grass surface and 64 the air above it, so the tests break at 63 and place at 64.
     */
    Block block(int x, int y, int z) { return server.getWorld().getBlockAt(x, y, z); }

    /**
     * Changes one flag of the shared claim and settles the server before the caller fires its next
     * event.
     */
    void flag(String key, Object value) {
        plugin().getClaimManager().updateFlag(claim, key, value);
        server.settle();
    }

    /**
     * Fires the event through the plugin's listeners and reports whether it ended up cancelled.
     */
    boolean cancelled(Event e) { return server.fire(e).isCancelled(); }

    /**
     * Returns true when the right-click was cancelled, unlike breakBlock and place, which return
     * true when the action succeeded.
     */
    boolean rightClick(Player p, Block b) { return server.click(p, Action.RIGHT_CLICK_BLOCK, b); }

    /**
     * Hits a new entity of the given type at 101,101, inside the claim, and returns true when the
     * hit was cancelled.
     */
    boolean hit(Player p, EntityType type) { return server.hit(p, type, at(101, 101)); }

    @Test
    void strangersCannotBuildInAClaimButHelpersCan() {
        // Bob's break inside the claim fails, tells him so in the action bar and leaves the grass
        // in place.
        assertFalse(server.breakBlock(bob, block(100, 63, 100)));
        assertEquals("[Bob actionbar] Du hast hier keine Rechte!", last(bob));
        assertEquals(Material.GRASS_BLOCK, block(100, 63, 100).getType());
        assertFalse(server.place(bob, block(100, 64, 100), Material.STONE));
        assertTrue(server.breakBlock(helper, block(100, 63, 100)));
        assertTrue(server.place(helper, block(100, 64, 100), Material.STONE));
        // The same actions at 140, outside the claim, succeed for Bob.
        assertTrue(server.breakBlock(bob, block(140, 63, 140)));
        assertTrue(server.place(bob, block(140, 64, 140), Material.STONE));

        // The beacon is set directly, without an event; breaking it needs more than the helper
        // role, and trusting Carol lifts that.
        block(101, 64, 101).setType(Material.BEACON);
        assertFalse(server.breakBlock(helper, block(101, 64, 101)));
        run(alice, "claim trust Carol");
        assertTrue(server.breakBlock(helper, block(101, 64, 101)));

        // Setting place_blocks to EVERYONE lets even Bob place inside.
        flag("place_blocks", "EVERYONE");
        assertTrue(server.place(bob, block(102, 64, 102), Material.STONE));
        // As an operator, Bob's first admin bypass command lets him break inside, and the second
        // turns bypass off again, so the next break fails.
        bob.setOp(true);
        run(bob, "claim admin bypass");
        assertTrue(server.breakBlock(bob, block(103, 63, 103)));
        run(bob, "claim admin bypass");
        assertFalse(server.breakBlock(bob, block(103, 63, 104)));
    }

    @Test
    void interactionsFollowTheirFlags() {
        // For each container, door, switch and bed, a stranger inside is cancelled, while a helper
        // inside or anyone outside is not.
        for (Material m : List.of(Material.CHEST, Material.OAK_DOOR, Material.STONE_BUTTON, Material.LEVER, Material.RED_BED)) {
            block(101, 64, 101).setType(m);
            block(141, 64, 141).setType(m);
            assertTrue(rightClick(bob, block(101, 64, 101)), m.name());
            assertFalse(rightClick(helper, block(101, 64, 101)), m.name());
            assertFalse(rightClick(bob, block(141, 64, 141)), m.name());
        }
        block(101, 64, 101).setType(Material.OAK_DOOR);
        // interact_door opens only doors to everyone; a chest stays closed to Bob.
        flag("interact_door", "EVERYONE");
        assertFalse(rightClick(bob, block(101, 64, 101)));
        block(101, 64, 101).setType(Material.CHEST);
        assertTrue(rightClick(bob, block(101, 64, 101)));

        block(102, 64, 102).setType(Material.STONE_PRESSURE_PLATE);
        // A physical action is stepping on the block. Pressure plates stay closed to strangers
        // until interact_preasureplate allows everyone.
        PlayerInteractEvent step = new PlayerInteractEvent(bob, Action.PHYSICAL, null, block(102, 64, 102), EquipmentSlot.HAND);
        assertTrue(cancelled(step));
        flag("interact_preasureplate", "EVERYONE");
        assertFalse(cancelled(new PlayerInteractEvent(bob, Action.PHYSICAL, null, block(102, 64, 102), EquipmentSlot.HAND)));
        block(103, 63, 103).setType(Material.FARMLAND);
        // Trampling farmland is cancelled even for Alice, the owner, until crop_trample is true;
        // after that Bob may trample too.
        assertTrue(cancelled(new PlayerInteractEvent(alice, Action.PHYSICAL, null, block(103, 63, 103), EquipmentSlot.HAND)));
        flag("crop_trample", true);
        assertFalse(cancelled(new PlayerInteractEvent(bob, Action.PHYSICAL, null, block(103, 63, 103), EquipmentSlot.HAND)));

        block(104, 64, 102).setType(Material.TRIPWIRE);
        flag("interact_string", "EVERYONE");
        assertFalse(cancelled(new PlayerInteractEvent(bob, Action.PHYSICAL, null, block(104, 64, 102), EquipmentSlot.HAND)));
        block(140, 64, 141).setType(Material.TRIPWIRE);
        assertTrue(cancelled(new EntityInteractEvent(server.spawn(EntityType.ZOMBIE, at(140, 141)), block(140, 64, 141))));

        // Emptying a bucket inside is cancelled for the stranger but allowed for the helper.
        assertTrue(cancelled(new PlayerBucketEmptyEvent(bob, block(104, 64, 104))));
        assertFalse(cancelled(new PlayerBucketEmptyEvent(helper, block(104, 64, 104))));
    }

    @Test
    void entitiesFollowTheirFlags() {
        // With Alice standing inside the claim, PvP is off by default, and the pvp flag turns it
        // on.
        assertTrue(cancelled(new EntityDamageByEntityEvent(bob, alice, EntityDamageEvent.DamageCause.ENTITY_ATTACK)));
        flag("pvp", true);
        assertFalse(cancelled(new EntityDamageByEntityEvent(bob, alice, EntityDamageEvent.DamageCause.ENTITY_ATTACK)));

        // For animals, mobs, villagers, armor stands and item frames, a stranger is stopped
        // inside, while a helper or anyone outside is not.
        for (EntityType t : List.of(EntityType.COW, EntityType.ZOMBIE, EntityType.VILLAGER, EntityType.ARMOR_STAND, EntityType.ITEM_FRAME)) {
            assertTrue(hit(bob, t), t.name());
            assertFalse(hit(helper, t), t.name());
            assertFalse(server.hit(bob, t, at(140, 140)), t.name());
        }
        // ONLY_OWNER then stops even the helper from killing a cow, and kill_mobs EVERYONE lets
        // Bob hit a zombie.
        flag("kill_animals", "ONLY_OWNER");
        assertTrue(hit(helper, EntityType.COW));
        flag("kill_mobs", "EVERYONE");
        assertFalse(hit(bob, EntityType.ZOMBIE));

        // Bob's arrow, fired from outside, hits a block in the claim; the hit is cancelled and the
        // arrow is removed.
        Projectile arrow = new Projectile(EntityType.ARROW, at(140, 140));
        arrow.setShooter(bob);
        assertTrue(cancelled(new ProjectileHitEvent(arrow, null, block(101, 63, 101))));
        assertTrue(arrow.isDead());
        // The helper's trident striking a lightning rod inside is left alone and stays alive.
        block(102, 64, 102).setType(Material.LIGHTNING_ROD);
        Trident trident = new Trident(EntityType.TRIDENT, at(102, 102));
        trident.setShooter(helper);
        assertFalse(cancelled(new ProjectileHitEvent(trident, null, block(102, 64, 102))));
        assertFalse(trident.isDead());
        // The cart moves from x 94, outside, to 95, the claim's edge; with Bob aboard it is put
        // back at 94.5, the from location.
        Vehicle cart = (Vehicle) server.spawn(EntityType.MINECART, at(95, 101));
        cart.getPassengers().add(bob);
        server.fire(new VehicleMoveEvent(cart, at(94, 101), at(95, 101)));
        assertEquals(94.5, cart.getLocation().getX());
        // Once Carol is trusted, the same arrow, now hers, may hit inside.
        arrow.setShooter(helper);
        run(alice, "claim trust Carol");
        assertFalse(cancelled(new ProjectileHitEvent(arrow, null, block(101, 63, 101))));

        // Bob's ender pearl into the claim is refused, the pearl goes back to his inventory and he
        // stays at 140.5; the helper's pearl goes through.
        assertFalse(bob.teleport(at(101, 101), PlayerTeleportEvent.TeleportCause.ENDER_PEARL).join());
        assertTrue(bob.getInventory().contains(Material.ENDER_PEARL));
        assertEquals(140.5, bob.getLocation().getX());
        assertTrue(helper.teleport(at(101, 101), PlayerTeleportEvent.TeleportCause.ENDER_PEARL).join());

        server.move(bob, at(140, 140));
        server.move(alice, at(101, 101));
        // Alice, as owner, may drop and pick up items inside.
        Item dropped = new Item(at(101, 101), new ItemStack(Material.STONE));
        assertFalse(cancelled(new PlayerDropItemEvent(alice, dropped)));
        assertFalse(cancelled(new EntityPickupItemEvent(alice, dropped)));
        // Bob is placed inside directly, without a move event; he can then neither drop nor pick
        // up until item_pickup allows everyone.
        bob.setLocation(at(102, 102));
        assertTrue(cancelled(new PlayerDropItemEvent(bob, dropped)));
        assertTrue(cancelled(new EntityPickupItemEvent(bob, dropped)));
        flag("item_pickup", "EVERYONE");
        assertFalse(cancelled(new EntityPickupItemEvent(bob, dropped)));
    }

    @Test
    void theWorldInsideAClaimFollowsItsFlags() {
        // An explosion whose source is inside loses every block from its list, even the one at
        // 140, outside the claim.
        Entity creeper = server.spawn(EntityType.CREEPER, at(101, 101));
        List<Block> blast = new ArrayList<>(List.of(block(101, 63, 101), block(140, 63, 140)));
        EntityExplodeEvent inside = server.fire(new EntityExplodeEvent(creeper, at(101, 101), blast, 1f));
        assertTrue(inside.blockList().isEmpty());
        // An explosion from 94, outside, keeps only the outside block and drops 95, which lies in
        // the claim.
        Entity outsideCreeper = server.spawn(EntityType.CREEPER, at(94, 101));
        EntityExplodeEvent outside = server.fire(new EntityExplodeEvent(outsideCreeper, at(94, 101), new ArrayList<>(List.of(block(95, 63, 101), block(94, 63, 101))), 1f));
        assertEquals(List.of(block(94, 63, 101)), outside.blockList());
        // With tnt_damage on, the inside block stays in the list.
        flag("tnt_damage", true);
        assertEquals(1, server.fire(new EntityExplodeEvent(creeper, at(101, 101), new ArrayList<>(List.of(block(101, 63, 101))), 1f)).blockList().size());

        // Flow from 94 into 95 is cancelled; flow within the claim (96 to 97) or out of it (95 to
        // 94) is not.
        assertTrue(cancelled(new BlockFromToEvent(block(94, 63, 100), block(95, 63, 100))));
        assertFalse(cancelled(new BlockFromToEvent(block(96, 63, 100), block(97, 63, 100))));
        assertFalse(cancelled(new BlockFromToEvent(block(95, 63, 100), block(94, 63, 100))));
        // A piston at 93 pushing 94 east into the claim is cancelled, a piston inside pushing
        // inside is not, and a piston at 94 pushing the claim's own block at 95 is cancelled.
        assertTrue(cancelled(new BlockPistonExtendEvent(block(93, 63, 100), List.of(block(94, 63, 100)), BlockFace.EAST)));
        assertFalse(cancelled(new BlockPistonExtendEvent(block(97, 63, 100), List.of(block(98, 63, 100)), BlockFace.EAST)));
        assertTrue(cancelled(new BlockPistonExtendEvent(block(94, 63, 100), List.of(block(95, 63, 100)), BlockFace.EAST)));

        // Fire spreading within the claim is cancelled by default, without any flag set.
        block(100, 64, 99).setType(Material.FIRE);
        assertTrue(cancelled(new BlockSpreadEvent(block(100, 64, 100), block(100, 64, 99))));
        // Crop growth, snow forming and leaf decay pass by default; setting crop_grow, ice_form or
        // leaf_decay to false cancels each one.
        assertFalse(cancelled(new BlockGrowEvent(block(100, 64, 100), new BlockState(block(100, 64, 100), Material.WHEAT))));
        flag("crop_grow", false);
        assertTrue(cancelled(new BlockGrowEvent(block(100, 64, 100), new BlockState(block(100, 64, 100), Material.WHEAT))));
        assertFalse(cancelled(new BlockFormEvent(block(100, 64, 100), new BlockState(block(100, 64, 100), Material.SNOW))));
        flag("ice_form", false);
        assertTrue(cancelled(new BlockFormEvent(block(100, 64, 100), new BlockState(block(100, 64, 100), Material.ICE))));
        assertFalse(cancelled(new LeavesDecayEvent(block(100, 70, 100))));
        flag("leaf_decay", false);
        assertTrue(cancelled(new LeavesDecayEvent(block(100, 70, 100))));
        // With gravity off, an entity changing a block inside is cancelled.
        flag("gravity", false);
        assertTrue(cancelled(new EntityChangeBlockEvent(server.spawn(EntityType.PIG, at(100, 100)), block(100, 64, 100))));
        // mob_spawning false cancels a zombie spawn inside but still lets a cow spawn.
        assertFalse(cancelled(new CreatureSpawnEvent(server.spawn(EntityType.ZOMBIE, at(100, 100)))));
        flag("mob_spawning", false);
        assertTrue(cancelled(new CreatureSpawnEvent(server.spawn(EntityType.ZOMBIE, at(100, 100)))));
        assertFalse(cancelled(new CreatureSpawnEvent(server.spawn(EntityType.COW, at(100, 100)))));
    }

    @Test
    void openGroundOutsideClaimsIsNotProtected() {
        // At 140,140, outside any claim, mob spawns, creeper priming, player hits and farmland
        // trampling are all allowed.
        assertFalse(cancelled(new CreatureSpawnEvent(server.spawn(EntityType.ZOMBIE, at(140, 140)))));
        assertFalse(cancelled(new ExplosionPrimeEvent(server.spawn(EntityType.CREEPER, at(140, 140)))));
        assertFalse(server.hit(bob, helper));
        block(141, 63, 141).setType(Material.FARMLAND);
        assertFalse(cancelled(new PlayerInteractEvent(bob, Action.PHYSICAL, null, block(141, 63, 141), EquipmentSlot.HAND)));
    }

    @Test
    void aClearedTextFlagShowsNothing() {
        // OFF clears these text flags, so walking in at 105 and out to 140 adds no message at all.
        flag("enter_title", "OFF");
        flag("exit_actionbar", "OFF");
        int before = bob.received().size();
        assertTrue(server.move(bob, at(105, 105)));
        assertTrue(server.move(bob, at(140, 140)));
        assertEquals(before, bob.received().size(), bob.received()::toString);
    }

    @Test
    void enteringAndLeavingShowAndSetTheFlags() {
        // The gold tag does not appear in the shown title, which joins title and subtitle with a
        // bar.
        flag("enter_title", "<gold>Willkommen");
        flag("enter_subtitle", "bei Alice");
        flag("exit_actionbar", "Tschüss");
        // On entry, NIGHT sets player time 13000 and RAIN sets the weather to DOWNFALL; leaving
        // resets the time offset to 0 and the weather to null.
        flag("player_time", "NIGHT");
        flag("player_weather", "RAIN");
        assertTrue(server.move(bob, at(105, 105)));
        assertEquals("[Bob title] Willkommen | bei Alice", last(bob));
        assertEquals(13000, bob.getPlayerTime());
        assertEquals(WeatherType.DOWNFALL, bob.getPlayerWeather());
        assertTrue(server.move(bob, at(106, 106)));
        assertTrue(server.move(bob, at(140, 140)));
        assertEquals("[Bob actionbar] Tschüss", last(bob));
        assertEquals(0, bob.getPlayerTimeOffset());
        assertNull(bob.getPlayerWeather());

        // player_no_enter refuses Bob's move and pushes him with positive x velocity, away from
        // the claim toward 140; the helper may still enter.
        flag("player_no_enter", true);
        assertFalse(server.move(bob, at(105, 105)));
        assertTrue(bob.getVelocity().getX() > 0);
        assertTrue(server.move(helper, at(105, 105)));

        // DESERT reaches the claim's corner at 95 and down to y -64, but not 108, which is
        // outside.
        flag("biome", "DESERT");
        assertEquals(Biome.DESERT, server.getWorld().getBiome(95, 64, 95));
        assertEquals(Biome.DESERT, server.getWorld().getBiome(105, -64, 105));
        assertEquals(Biome.PLAINS, server.getWorld().getBiome(108, 64, 108));
        // The claim's x and z run 95..105, across chunk 5 (80..95) and chunk 6 (96..111) on each
        // axis, so it touches 2 x 2 = 4 chunks.
        assertTrue(server.status(helper).matches(".*biome DESERT, .*, chunks 4"), server.status(helper));
        // Changing the biome leaves the helper where she walked to.
        assertEquals(new Location(server.getWorld(), 105.5, 64, 105.5), helper.getLocation());
    }
}
