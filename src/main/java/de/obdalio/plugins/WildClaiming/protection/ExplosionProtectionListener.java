/*
 * Keeps explosions from reaching into claims. For entity explosions, the claim at the blast origin
 * may veto all block damage; otherwise, and for block explosions, any block lying in a different
 * claim or in a claim with tnt_damage off is taken out of the block list. Priming is vetoed by the
 * flag at the explosive's location, and explosion damage to entities inside a claim is gated by
 * pvp for players and tnt_damage for everything else.
 */
package de.obdalio.plugins.WildClaiming.protection;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;

public class ExplosionProtectionListener implements Listener {
    private final Main plugin;

    public ExplosionProtectionListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent e) {
        Claim s = plugin.getClaimManager().getClaimAt(e.getLocation());
        // If the origin's claim has tnt_damage off, no block breaks and the yield is zero.
        if (s != null && !ClaimUtils.isFlagOn(s, "tnt_damage")) {
            e.blockList().clear();
            e.setYield(0.0f);
            return;
        }
        // Unclaimed blocks stay in the list. For example, TNT in the wild next to claim A loses
        // every block of A but still breaks the wild blocks around it.
        e.blockList().removeIf(b -> {
            Claim t = plugin.getClaimManager().getClaimAt(b.getLocation());
            return t != null && (!Objects.equals(s, t) || !ClaimUtils.isFlagOn(t, "tnt_damage"));
        });
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent e) {
        // Unlike onEntityExplode, there is no whole-list shortcut and the yield is untouched;
        // blocks in the origin's own claim are dropped only through the filter when its flag is
        // off.
        Claim s = plugin.getClaimManager().getClaimAt(e.getBlock().getLocation());
        e.blockList().removeIf(b -> {
            Claim t = plugin.getClaimManager().getClaimAt(b.getLocation());
            return t != null && (!Objects.equals(s, t) || !ClaimUtils.isFlagOn(t, "tnt_damage"));
        });
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onExplosionPrime(ExplosionPrimeEvent e) {
        // Priming is judged by ClaimUtils.isFlagOn alone, which is also called for unclaimed spots; when
        // denied, the primed entity is removed as well.
        if (!ClaimUtils.isFlagOn(plugin.getClaimManager().getClaimAt(e.getEntity().getLocation()), "tnt_damage")) {
            e.setCancelled(true);
            e.getEntity().remove();
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent e) {
        // Only explosion damage is considered, and only inside a claim; players are judged by pvp,
        // so an explosion there hurts them only when pvp is on.
        if (e.getCause() != EntityDamageEvent.DamageCause.ENTITY_EXPLOSION && e.getCause() != EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) return;
        Claim c = plugin.getClaimManager().getClaimAt(e.getEntity().getLocation());
        if (c == null) return;
        boolean ok = e.getEntity() instanceof Player ? ClaimUtils.isFlagOn(c, "pvp") : ClaimUtils.isFlagOn(c, "tnt_damage");
        if (!ok) e.setCancelled(true);
    }
}
