/*
 * Shows claim visuals to one player at a time: fake border blocks sent only to that player, gold
 * and redstone markers for selection corners, and a repeating dust outline of claims near players
 * who turned particles on. Border blocks are recorded in fakeBlocks and later reverted by
 * resending the real block data, either by a timed reset or by an explicit clear. Each player has
 * at most one pending draw and one pending reset, and showClaimBorder cancels both before starting
 * again. Any world read or block send runs on the region scheduler for that location.
 */
package de.obdalio.plugins.WildClaiming.managers;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class VisualizationManager {
    private final Main plugin;
    /**
     * Players who turned outlines on; the particle task checks this set every 500 ms.
     */
    private final Set<UUID> active = ConcurrentHashMap.newKeySet(); 
    /**
     * Border blocks drawn for each player, at the surface height found when drawn, so
     * clearActiveBorder can revert them.
     */
    private final Map<UUID, Set<Location>> fakeBlocks = new ConcurrentHashMap<>();
    /**
     * Gold corner markers per player, slot 0 or 1 as passed to showSingleCorner.
     */
    private final Map<UUID, Location[]> selections = new ConcurrentHashMap<>();
    private final Map<UUID, Location> held = new ConcurrentHashMap<>();

    private final Map<UUID, ScheduledTask> drawTasks = new ConcurrentHashMap<>();
    private final Map<UUID, ScheduledTask> resetTasks = new ConcurrentHashMap<>();

    public VisualizationManager(Main plugin) {
        this.plugin = plugin;
        startParticleTask();
    }

    /**
     * Returns the new state: true when outlines are now on.
     */
    public boolean toggleParticles(Player p) {
        if (active.contains(p.getUniqueId())) { active.remove(p.getUniqueId()); return false; }
        return active.add(p.getUniqueId());
    }

    /**
     * Only forgets the player's state and cancels pending tasks; no block changes are sent back.
     */
    public void clearPlayerData(UUID u) {
        active.remove(u);
        fakeBlocks.remove(u);
        selections.remove(u);
        held.remove(u);
        stopTask(drawTasks, u);
        stopTask(resetTasks, u);
    }

    /**
     * Draws after 100 ms: the four corners, then edge points every border_step blocks. With minX
     * 0, maxX 10 and step 3, the z edges get points at x 3, 6 and 9 besides the corners at 0 and
     * 10.
     */
    public void showClaimBorder(Player p, Claim c) {
        UUID u = p.getUniqueId();
        stopTask(drawTasks, u);
        stopTask(resetTasks, u);
        clearActiveBorder(p); 
        
        drawTasks.put(u, Bukkit.getAsyncScheduler().runDelayed(plugin, t -> {
            World w = Bukkit.getWorld(c.getWorldName());
            // When skipped, no reset is armed, so nothing is reverted later.
            if (w == null || !p.isOnline()) return;
            Material m = getMaterial(p, c);
            int step = plugin.getConfig().getInt("visuals.border_step", 3);

            int[] xs = {c.getMinX(), c.getMaxX()}; int[] zs = {c.getMinZ(), c.getMaxZ()};
            for (int x : xs) for (int z : zs) sendFake(p, w, x, z, m, true);
            for (int x = c.getMinX() + step; x < c.getMaxX(); x += step) {
                sendFake(p, w, x, c.getMinZ(), m, true);
                sendFake(p, w, x, c.getMaxZ(), m, true);
            }
            for (int z = c.getMinZ() + step; z < c.getMaxZ(); z += step) {
                sendFake(p, w, c.getMinX(), z, m, true);
                sendFake(p, w, c.getMaxX(), z, m, true);
            }

            // The reset is scheduled from inside the draw task, so it is only armed once drawing
            // started; delay is in seconds. A reset armed by an earlier draw of highlightClaims
            // gives way to it.
            stopTask(resetTasks, u);
            resetTasks.put(u, Bukkit.getAsyncScheduler().runDelayed(plugin, r -> clearActiveBorder(p), plugin.getConfig().getInt("visuals.border_delay", 10), TimeUnit.SECONDS));
        }, 100, TimeUnit.MILLISECONDS));
    }

    /**
     * Removes and cancels the pending task; does nothing when none is pending.
     */
    private void stopTask(Map<UUID, ScheduledTask> m, UUID u) {
        ScheduledTask t = m.remove(u);
        if (t != null) t.cancel();
    }

    /**
     * The held corner is kept apart from fakeBlocks, so only clearHeldCorner or clearAllSelections
     * reverts it.
     */
    public void showHeldCorner(Player p, Location l) { held.put(p.getUniqueId(), l); sendImmediate(p, l, Material.REDSTONE_BLOCK); }
    public void clearHeldCorner(Player p) {
        Location l = held.remove(p.getUniqueId());
        if (l != null) revert(p, l);
    }

    /**
     * The height is read on the region's thread, since world reads must run there; with persist, a
     * copy of the final location is added to fakeBlocks.
     */
    private void sendFake(Player p, World w, int x, int z, Material m, boolean persist) {
        Location l = new Location(w, x, 0, z);
        Bukkit.getRegionScheduler().run(plugin, l, t -> {
            l.setY(w.getHighestBlockYAt(x, z));
            p.sendBlockChange(l, m.createBlockData());
            if (persist) fakeBlocks.computeIfAbsent(p.getUniqueId(), k -> ConcurrentHashMap.newKeySet()).add(l.clone());
        });
    }
    
    private void sendImmediate(Player p, Location l, Material m) {
        Bukkit.getRegionScheduler().run(plugin, l, t -> p.sendBlockChange(l, m.createBlockData()));
    }
    
    /**
     * Sends the block actually at that location, on its region thread, and only while the player
     * is online.
     */
    private void revert(Player p, Location l) {
        Bukkit.getRegionScheduler().run(plugin, l, t -> { if(p.isOnline()) p.sendBlockChange(l, l.getBlock().getBlockData()); });
    }

    /**
     * The old marker in slot i is reverted first; the new one is stored only once the region task
     * runs.
     */
    public void showSingleCorner(Player p, Location l, int i) {
        clearSingleCorner(p, i);
        Bukkit.getRegionScheduler().run(plugin, l, t -> {
            p.sendBlockChange(l, Material.GOLD_BLOCK.createBlockData());
            selections.computeIfAbsent(p.getUniqueId(), k -> new Location[2])[i] = l.clone();
        });
    }

    public void clearSingleCorner(Player p, int i) {
        Location[] c = selections.get(p.getUniqueId());
        // The slot is emptied at once, though the revert itself runs later on the region thread.
        if (c != null && c[i] != null) { revert(p, c[i]); c[i] = null; }
    }
    
    /**
     * Clears every shown block and pending task, but leaves the particle toggle as it was.
     */
    public void clearAllSelections(Player p) {
        UUID u = p.getUniqueId();
        stopTask(drawTasks, u);
        stopTask(resetTasks, u);
        clearActiveBorder(p); 
        for (int i = 0; i < 2; i++) clearSingleCorner(p, i);
        clearHeldCorner(p);
    }
    
    public void clearActiveBorder(Player p) {
        Set<Location> b = fakeBlocks.remove(p.getUniqueId());
        if (b != null) b.forEach(l -> revert(p, l));
    }

    /**
     * The role is owner, trusted for a member, else stranger, and picks the config key; GLOWSTONE
     * is the default name.
     */
    private Material getMaterial(Player p, Claim c) {
        String r = c.getOwner().equals(p.getUniqueId()) ? "owner" : (c.isMember(p.getUniqueId()) ? "trusted" : "stranger");
        return Material.matchMaterial(plugin.getConfig().getString("visuals.border_block." + r, "GLOWSTONE"));
    }

    /**
     * Runs async every 500 ms; each active player's location is read on that player's own
     * scheduler, and the radius is read again on every run.
     */
    private void startParticleTask() {
        Bukkit.getAsyncScheduler().runAtFixedRate(plugin, t -> {
            int r = plugin.getConfig().getInt("visuals.particle_radius", 40);
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!active.contains(p.getUniqueId())) continue;
                p.getScheduler().run(plugin, task -> {
                    Location loc = p.getLocation();
                    plugin.getClaimManager().getClaims().stream().filter(c -> inRadius(loc, c, r))
                          .forEach(c -> spawnOutline(p, c, loc.getY() + 0.1));
                }, null);
            }
        }, 1, 500, TimeUnit.MILLISECONDS);
    }

    // Per-axis distance from the location to the claim's block bounds
    private boolean inRadius(Location l, Claim c, int r) {
        if (!c.getWorldName().equals(l.getWorld().getName())) return false;
        // Zero when the player is inside the claim's x range; the max bound gets 1 added because
        // the claim covers whole blocks. With minX 0, maxX 9 and player x 15.5, dx = max(-15.5,
        // max(0, 5.5)) = 5.5.
        double dx = Math.max(c.getMinX() - l.getX(), Math.max(0, l.getX() - (c.getMaxX() + 1)));
        double dz = Math.max(c.getMinZ() - l.getZ(), Math.max(0, l.getZ() - (c.getMaxZ() + 1)));
        return dx <= r && dz <= r;
    }

    /**
     * The colour is a hex RGB string defaulting to FF0000. Edges run to max + 1 so the line wraps
     * the outer face of the last block, with one particle per block step.
     */
    private void spawnOutline(Player p, Claim c, double y) {
        String h = plugin.getConfig().getString("visuals.colors." + (c.getOwner().equals(p.getUniqueId()) ? "owner" : (c.isMember(p.getUniqueId()) ? "trusted" : "stranger")), "FF0000");
        Particle.DustOptions d = new Particle.DustOptions(Color.fromRGB(Integer.parseInt(h, 16)), 1.2f);
        for (double x = c.getMinX(); x <= c.getMaxX() + 1; x++) {
            p.spawnParticle(Particle.DUST, x, y, c.getMinZ(), 1, d);
            p.spawnParticle(Particle.DUST, x, y, c.getMaxZ() + 1, 1, d);
        }
        for (double z = c.getMinZ(); z <= c.getMaxZ() + 1; z++) {
            p.spawnParticle(Particle.DUST, c.getMinX(), y, z, 1, d);
            p.spawnParticle(Particle.DUST, c.getMaxX() + 1, y, z, 1, d);
        }
    }

    /**
     * Every claim's draw runs about 100 ms after the call and adds to the same fakeBlocks set, so
     * the borders appear together and the last reset clears them all.
     */
    public void highlightClaims(Player p, List<Claim> cs, int s) { 
        // showClaimBorder cancels the draw still pending, so each earlier claim's draw is taken out
        // of drawTasks before the next claim is shown; the last one stays there to be cancelled.
        for (int i = 0; i < cs.size(); i++) {
            if (i > 0) drawTasks.remove(p.getUniqueId());
            showClaimBorder(p, cs.get(i));
        }
    }
}
