/*
 * Guards claimed land: each handler looks up the claim at the affected block through the claim
 * manager, then cancels when ClaimUtils denies the player for a flag name and a minimum role
 * ("HELPER" or "TRUSTED"), or when a claim flag for a natural process such as growth, decay or
 * fluid flow is off. The protection handlers run at LOWEST priority with ignoreCancelled, so they
 * decide before later listeners and skip events already cancelled. onMove also tracks claim
 * borders, keeping out banned players, applying claim visuals and showing enter or exit texts.
 */
package de.obdalio.plugins.WildClaiming.protection;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.util.List;
import java.util.Objects;

import net.kyori.adventure.title.Title;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPistonEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.InventoryHolder;

public class BlockProtectionListener implements Listener {

    private final Main plugin;

    public BlockProtectionListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        Player p = e.getPlayer(); Block b = e.getBlock(); Material m = b.getType();
        // A beacon passes no flag and needs TRUSTED; a block whose state holds an inventory, such
        // as a chest, checks "open_containers"; any other block checks "break_blocks" with HELPER.
        String f = (m == Material.BEACON) ? null : (b.getState() instanceof InventoryHolder ? "open_containers" : "break_blocks");
        String r = (m == Material.BEACON) ? "TRUSTED" : "HELPER";
        if (ClaimUtils.isDenied(p, b.getLocation(), f, r)) ClaimUtils.cancel(p, e);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        if (ClaimUtils.isDenied(e.getPlayer(), e.getBlock().getLocation(), "place_blocks", "HELPER")) ClaimUtils.cancel(e.getPlayer(), e);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent e) {
        // Buckets pass no flag name, so only the HELPER role check with a null flag applies.
        if (ClaimUtils.isDenied(e.getPlayer(), e.getBlock().getLocation(), null, "HELPER")) ClaimUtils.cancel(e.getPlayer(), e);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent e) {
        if (ClaimUtils.isDenied(e.getPlayer(), e.getBlock().getLocation(), null, "HELPER")) ClaimUtils.cancel(e.getPlayer(), e);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent e) {
        Block b = e.getClickedBlock();
        // Clicks on air carry no block and are ignored.
        if (b == null) return;
        Player p = e.getPlayer();
        Location l = b.getLocation();
        Material m = b.getType();
        String n = m.name();

        // PHYSICAL means the block was stepped or landed on rather than clicked.
        if (e.getAction() == Action.PHYSICAL) {
            Claim c = plugin.getClaimManager().getClaimAt(l);
            if (m == Material.FARMLAND) {
                // Trampling is decided by the crop_trample flag of the claim found here, which is
                // null in the wild, with no role check for the player.
                if (!ClaimUtils.isFlagOn(c, "crop_trample")) e.setCancelled(true);
                return;
            }
            // "PLATE" catches every pressure plate type by name; other physical blocks pass a null
            // flag.
            String f = n.contains("PLATE") ? "interact_preasureplate" : (m == Material.TRIPWIRE ? "interact_string" : null);
            if (ClaimUtils.isDenied(p, l, f, "HELPER")) e.setCancelled(true);
            return;
        }

        if (e.getAction() == Action.LEFT_CLICK_BLOCK && m == Material.DRAGON_EGG) {
            if (ClaimUtils.isDenied(p, l, null, "HELPER")) e.setCancelled(true);
            return;
        }

        if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Material h = p.getInventory().getItemInMainHand().getType();
            Material o = p.getInventory().getItemInOffHand().getType();

            // Bone meal or a spawn egg in either hand must pass "place_blocks"; if allowed, the
            // click still falls through to the block checks below, so both must pass.
            if (h == Material.BONE_MEAL || o == Material.BONE_MEAL || h.name().contains("SPAWN_EGG") || o.name().contains("SPAWN_EGG")) {
                if (ClaimUtils.isDenied(p, l, "place_blocks", "HELPER")) {
                    e.setCancelled(true);
                    return;
                }
            }

            // Beds are checked on role alone and skip the flag chain below.
            if (n.contains("BED") && ClaimUtils.isDenied(p, l, null, "HELPER")) {
                ClaimUtils.cancel(p, e);
                return;
            }

            // Blocks matching none of the branches, such as a crafting table, keep a null flag.
            String f = null;
            // Order matters because doors win over containers.
            if (n.contains("DOOR") || n.contains("GATE")) f = "interact_door";
            else if (n.contains("BUTTON") || m == Material.LEVER) f = "interact_button_lever";
            else if (m == Material.LECTERN) f = "interact_lectern";
            else if (m == Material.TRIPWIRE_HOOK) f = "interact_string";
            else if (b.getState() instanceof InventoryHolder || m == Material.BEACON) f = "open_containers";

            // Only respawn anchors need TRUSTED.
            String r = (m == Material.RESPAWN_ANCHOR) ? "TRUSTED" : "HELPER";

            // Denials here go through ClaimUtils.cancel with the player, while the bone meal and
            // physical checks above only call setCancelled.
            if (ClaimUtils.isDenied(p, l, f, r)) {
                ClaimUtils.cancel(p, e);
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onEntityInteract(EntityInteractEvent e) {
        // Tripwire hooks count as "interact_string" here, unlike the physical player branch, which
        // only checks tripwire.
        String f = e.getBlock().getType().name().contains("PLATE") ? "interact_preasureplate" : (e.getBlock().getType() == Material.TRIPWIRE || e.getBlock().getType() == Material.TRIPWIRE_HOOK ? "interact_string" : null);
        // Any non-player entity, such as a mob or a dropped item, on a plate or tripwire is always
        // cancelled, in claims and in the wild alike.
        if (f != null && (!(e.getEntity() instanceof Player p) || ClaimUtils.isDenied(p, e.getBlock().getLocation(), f, "HELPER"))) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onFade(BlockFadeEvent e) {
        // Both checks run independently, and c is null outside claims.
        Claim c = plugin.getClaimManager().getClaimAt(e.getBlock().getLocation());
        if (e.getBlock().getType().name().contains("CORAL") && !ClaimUtils.isFlagOn(c, "coral_death")) e.setCancelled(true);
        if ((e.getBlock().getType() == Material.ICE || e.getBlock().getType() == Material.SNOW) && !ClaimUtils.isFlagOn(c, "block_smelt")) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onFluid(BlockFromToEvent e) {
        Claim f = plugin.getClaimManager().getClaimAt(e.getBlock().getLocation());
        Claim t = plugin.getClaimManager().getClaimAt(e.getToBlock().getLocation());
        // Flow into the wild is always allowed; flow from the wild or another claim into a claim
        // is always cancelled; flow inside one claim follows its fluid_flow flag. Claims are
        // compared by identity, not equals.
        if (t != null && (f != t || !ClaimUtils.isFlagOn(t, "fluid_flow"))) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onProjectileHit(ProjectileHitEvent e) {
        Block b = e.getHitBlock();
        if (b == null || b.getType() != Material.TNT) return;
        Projectile pr = e.getEntity();
        Claim c = plugin.getClaimManager().getClaimAt(b.getLocation());
        if (c == null) return;
        // A player shooter needs TRUSTED in the claim; any other shooter, such as a dispenser or a
        // mob, falls back to the tnt_damage flag.
        boolean ok = pr.getShooter() instanceof Player s ? ClaimUtils.can(s, c, null, "TRUSTED") : ClaimUtils.isFlagOn(c, "tnt_damage");
        // The projectile is removed as well as the hit being cancelled.
        if (!ok) { e.setCancelled(true); pr.remove(); }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent e) { handlePiston(e.getDirection(), e.getBlocks(), e); }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent e) { handlePiston(e.getDirection(), e.getBlocks(), e); }

    /**
     * Cancels the whole push or pull if any moved block would cross a claim border, including
     * between the wild (null) and a claim, or lies in a claim the piston is not in.
     */
    private void handlePiston(BlockFace dir, List<Block> blocks, BlockPistonEvent e) {
        Claim pc = plugin.getClaimManager().getClaimAt(e.getBlock().getLocation());
        for (Block b : blocks) {
            Claim bc = plugin.getClaimManager().getClaimAt(b.getLocation());
            // The destination is the block one step along dir. For example, a piston in the wild
            // pushing a block inside a claim gets pc null and bc the claim, so the push is
            // cancelled.
            Claim tc = plugin.getClaimManager().getClaimAt(b.getRelative(dir).getLocation());
            if (!Objects.equals(bc, tc) || (bc != null && !Objects.equals(bc, pc))) { e.setCancelled(true); return; }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onSpread(BlockSpreadEvent e) {
        Claim c = plugin.getClaimManager().getClaimAt(e.getBlock().getLocation());
        // Only spread whose source is fire is checked; grass, vines and other spread pass.
        if (c != null && e.getSource().getType() == Material.FIRE && !ClaimUtils.isFlagOn(c, "fire_spread")) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onGrow(BlockGrowEvent e) {
        Claim c = plugin.getClaimManager().getClaimAt(e.getBlock().getLocation());
        if (c != null && !ClaimUtils.isFlagOn(c, "crop_grow")) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onForm(BlockFormEvent e) {
        Claim c = plugin.getClaimManager().getClaimAt(e.getBlock().getLocation());
        if (c == null) return;
        // The new state decides, so only snow or ice forming is checked.
        Material m = e.getNewState().getType();
        if ((m == Material.SNOW && !ClaimUtils.isFlagOn(c, "snow_form")) || (m == Material.ICE && !ClaimUtils.isFlagOn(c, "ice_form"))) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onDecay(LeavesDecayEvent e) {
        Claim c = plugin.getClaimManager().getClaimAt(e.getBlock().getLocation());
        if (c != null && !ClaimUtils.isFlagOn(c, "leaf_decay")) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onGravity(EntityChangeBlockEvent e) {
        Claim c = plugin.getClaimManager().getClaimAt(e.getBlock().getLocation());
        // Any entity changing a block in a claim, not only falling blocks, is cancelled when
        // gravity is off.
        if (c != null && !ClaimUtils.isFlagOn(c, "gravity")) e.setCancelled(true);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        // Moves inside one block column, including purely vertical ones, skip the claim lookups.
        if (e.getFrom().getBlockX() == e.getTo().getBlockX() && e.getFrom().getBlockZ() == e.getTo().getBlockZ()) return;
        Player p = e.getPlayer();
        Claim f = plugin.getClaimManager().getClaimAt(e.getFrom());
        Claim t = plugin.getClaimManager().getClaimAt(e.getTo());
        // The same claim object on both sides means no border was crossed.
        if (f == t) return;
        // Leaving resets per-player time and weather that applyVisuals may have set on entry; a
        // move into a claim that keeps the player out leaves him in the first one as he was.
        if (f != null && (t == null || !isKeptOut(p, t))) { p.resetPlayerTime(); p.resetPlayerWeather(); sendMsg(p, f, "exit"); }
        if (t != null) {
            if (isKeptOut(p, t)) {
                e.setCancelled(true);
                // Pushes the player back from the target location at speed 0.5 with a small lift
                // of 0.1 upward. A move of zero length would normalize to NaN, but the block check
                // at the top of this handler rules that out.
                p.setVelocity(e.getFrom().toVector().subtract(e.getTo().toVector()).normalize().multiply(0.5).setY(0.1));
                p.spawnParticle(Particle.DUST, p.getLocation().add(0, 1, 0), 5, 0.3, 0.5, 0.3, new Particle.DustOptions(Color.RED, 1.2f));
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, 0.5f); return;
            }
            // Visuals are applied before the enter texts are shown.
            plugin.getFlagManager().applyVisuals(p, t); sendMsg(p, t, "enter");
        }
    }

    private boolean isKeptOut(Player p, Claim c) {
        // Bypass or at least HELPER role always lets a player in; otherwise a ban or the
        // player_no_enter flag keeps him out.
        return !ClaimUtils.isBypass(p) && !ClaimUtils.isAtLeast(p, c, "HELPER") && (c.isBanned(p.getUniqueId()) || ClaimUtils.isFlagOn(c, "player_no_enter"));
    }

    private void sendMsg(Player p, Claim c, String type) {
        // Flags are read as "<type>_title", for example "enter_title"; an empty, "OFF" (what the
        // text dialog stores for an empty text) or missing title shows nothing, and a missing or
        // "OFF" subtitle becomes blank.
        String ti = (String) c.getFlag(type + "_title"), su = (String) c.getFlag(type + "_subtitle"), ac = (String) c.getFlag(type + "_actionbar");
        if (ti != null && !ti.isEmpty() && !ti.equalsIgnoreCase("OFF")) p.showTitle(Title.title(ClaimUtils.color(ti), ClaimUtils.color(su != null && !su.equalsIgnoreCase("OFF") ? su : "")));
        // The action bar is shown independently of whether a title was shown.
        if (ac != null && !ac.isEmpty() && !ac.equalsIgnoreCase("OFF")) p.sendActionBar(ClaimUtils.color(ac));
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onFertilize(BlockFertilizeEvent e) {
        Claim s = plugin.getClaimManager().getClaimAt(e.getBlock().getLocation());
        // Without a player, as with a dispenser, fertilizing inside a claim is cancelled as a
        // whole.
        if (s != null && (e.getPlayer() == null || !ClaimUtils.can(e.getPlayer(), s, null, "HELPER"))) {
            e.setCancelled(true); return;
        }
        // Blocks that would spread into a different claim are dropped from the list unless the
        // player is at least HELPER there; blocks in the wild or in the source claim stay.
        e.getBlocks().removeIf(b -> {
            Claim t = plugin.getClaimManager().getClaimAt(b.getLocation());
            return t != null && t != s && (e.getPlayer() == null || !ClaimUtils.can(e.getPlayer(), t, null, "HELPER"));
        });
    }
}
