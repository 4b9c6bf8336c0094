/*
 * Enforces claim rules on entity-related events: each handler finds the acting player (attacker,
 * shooter, remover or first passenger) and the location that matters, then asks
 * ClaimUtils.isDenied with a named flag and/or a rank string, or ClaimUtils.isFlagOn for
 * claim-wide flags, and cancels, undoes or blunts the action. Every handler runs at LOWEST
 * priority and skips events that are already cancelled. Claims are looked up through
 * plugin.getClaimManager().getClaimAt on each event, and the plugin reference is the only state
 * kept. Sources that are not players, such as mob projectiles, copper golems and vehicle entry,
 * are judged by comparing claims with Objects.equals, so that two null (unclaimed) results count
 * as the same area.
 */
package de.obdalio.plugins.WildClaiming.protection;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import io.papermc.paper.entity.TeleportFlag;
import io.papermc.paper.event.entity.EntityMoveEvent;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Animals;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WindCharge;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.LingeringPotionSplashEvent;
import org.bukkit.event.entity.PlayerLeashEntityEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEggThrowEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleEntityCollisionEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.inventory.ItemStack;

public class EntityProtectionListener implements Listener {
    /**
     * Used only to reach the claim manager, so each decision is recomputed from the current
     * claims.
     */
    private final Main plugin;

    public EntityProtectionListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent e) {
        // A null result means no player is behind the damage, and the event is left alone.
        Player p = ClaimUtils.getDamager(e);
        if (p == null) return;

        Entity v = e.getEntity();
        // The pattern switch takes the first matching case, so a victim matching several types
        // gets the earliest rule. For example, a cow falls to Animals and needs kill_animals,
        // while an iron golem falls to default and is checked with no flag and the rank TRUSTED.
        boolean denied = switch (v) {
            // Player hits are governed only by the claim's pvp flag, not by the attacker's rights;
            // ClaimUtils.isFlagOn is called with null outside any claim.
            case Player ignored -> !ClaimUtils.isFlagOn(plugin.getClaimManager().getClaimAt(v.getLocation()), "pvp");
            case Villager ignored -> ClaimUtils.isDenied(p, v.getLocation(), "kill_villagers", null);
            case Animals ignored -> ClaimUtils.isDenied(p, v.getLocation(), "kill_animals", null);
            case Monster ignored -> ClaimUtils.isDenied(p, v.getLocation(), "kill_mobs", null);
            case ArmorStand _, ItemFrame _, Hanging _ ->
                ClaimUtils.isDenied(p, v.getLocation(), "interact_armorstand", null);
            default -> ClaimUtils.isDenied(p, v.getLocation(), null, v.getType().name().contains("COPPER_GOLEM") ? "HELPER" : "TRUSTED");
        };
        if (denied) {
            // Player victims are cancelled directly rather than through ClaimUtils.cancel with the
            // attacker.
            if (v instanceof Player) e.setCancelled(true);
            else ClaimUtils.cancel(p, e);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onArmorStandManipulate(PlayerArmorStandManipulateEvent e) {
        if (ClaimUtils.isDenied(e.getPlayer(), e.getRightClicked().getLocation(), "interact_armorstand", null))
            ClaimUtils.cancel(e.getPlayer(), e);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEntityEvent e) {
        // Uses the same per-type flags as onDamage but with interact_ flags in place of kill_
        // ones; copper golems again need only HELPER.
        Entity v = e.getRightClicked();
        boolean denied = switch (v) {
            case Villager ignored -> ClaimUtils.isDenied(e.getPlayer(), v.getLocation(), "interact_villagers", null);
            case ArmorStand _, ItemFrame _, Hanging _ ->
                ClaimUtils.isDenied(e.getPlayer(), v.getLocation(), "interact_armorstand", null);
            default -> ClaimUtils.isDenied(e.getPlayer(), v.getLocation(), null, v.getType().name().contains("COPPER_GOLEM") ? "HELPER" : "TRUSTED");
        };
        if (denied) ClaimUtils.cancel(e.getPlayer(), e);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onEntityBlockInteract(EntityInteractEvent e) {
        // Only tripwire and tripwire hooks are guarded; every other block an entity touches
        // passes.
        Material m = e.getBlock().getType();
        if (m != Material.TRIPWIRE && m != Material.TRIPWIRE_HOOK) return;
        // A player needs interact_string or HELPER at the tripwire; any non-player entity is
        // stopped on tripwire inside any claim, whatever the claim's flags.
        if (e.getEntity() instanceof Player p) { if (ClaimUtils.isDenied(p, e.getBlock().getLocation(), "interact_string", "HELPER")) e.setCancelled(true); }
        else if (plugin.getClaimManager().getClaimAt(e.getBlock().getLocation()) != null) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onLeash(PlayerLeashEntityEvent e) {
        if (ClaimUtils.isDenied(e.getPlayer(), e.getEntity().getLocation(), null, "TRUSTED")) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onFish(PlayerFishEvent e) {
        // The hooked entity's location is checked, not the angler's; getCaught is null when
        // nothing is hooked, so the check is skipped.
        if (e.getCaught() != null && ClaimUtils.isDenied(e.getPlayer(), e.getCaught().getLocation(), null, "TRUSTED")) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPotion(PotionSplashEvent e) {
        if (!(e.getEntity().getShooter() instanceof Player p)) return;
        // Besides cancelling, the thrown potion entity is removed. Potions from non-player
        // shooters are never checked.
        if (ClaimUtils.isDenied(p, e.getEntity().getLocation(), null, "TRUSTED")) { e.setCancelled(true); e.getEntity().remove(); }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onLingeringPotion(LingeringPotionSplashEvent e) {
        if (!(e.getEntity().getShooter() instanceof Player p)) return;
        if (ClaimUtils.isDenied(p, e.getEntity().getLocation(), null, "TRUSTED")) { e.setCancelled(true); e.getEntity().remove(); }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onProjectileHit(ProjectileHitEvent e) {
        Projectile proj = e.getEntity();
        if (proj instanceof EnderPearl) return;
        // The location used is the hit block, else the hit entity, else the projectile's own
        // position. Ender pearls are skipped here because their landing is judged in
        // onPlayerTeleport.
        Location loc = e.getHitBlock() != null ? e.getHitBlock().getLocation() : (e.getHitEntity() != null ? e.getHitEntity().getLocation() : proj.getLocation());
        Claim c = plugin.getClaimManager().getClaimAt(loc);
        if (c == null) return;
        if (proj instanceof WindCharge) {
            // A wind charge needs the tnt_damage flag in the hit claim; a player shooter must also
            // pass the TRUSTED check.
            if (proj.getShooter() instanceof Player p) { if (ClaimUtils.isDenied(p, loc, null, "TRUSTED") || !ClaimUtils.isFlagOn(c, "tnt_damage")) { e.setCancelled(true); proj.remove(); } }
            else if (!ClaimUtils.isFlagOn(c, "tnt_damage")) { e.setCancelled(true); proj.remove(); }
            return;
        }
        // A trident striking a lightning rod needs only HELPER rights, and no other check follows;
        // a denied one is left in place so the trident is not lost.
        if (proj instanceof Trident && e.getHitBlock() != null && e.getHitBlock().getType() == Material.LIGHTNING_ROD &&
                proj.getShooter() instanceof Player p) {
            if (ClaimUtils.isDenied(p, loc, null, "HELPER")) e.setCancelled(true);
            return;
        }
        if (proj.getShooter() instanceof Player p) {
            if (ClaimUtils.isDenied(p, loc, null, "TRUSTED")) { e.setCancelled(true); proj.remove(); }
        } else if (proj.getShooter() instanceof Entity s && !Objects.equals(plugin.getClaimManager().getClaimAt(s.getLocation()),c)) { e.setCancelled(true); proj.remove(); }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent e) {
        PlayerTeleportEvent.TeleportCause cause = e.getCause();
        // Only ender pearl and consumable-effect teleports are checked, against the destination.
        if (cause != PlayerTeleportEvent.TeleportCause.ENDER_PEARL && cause != PlayerTeleportEvent.TeleportCause.CONSUMABLE_EFFECT) return;
        if (ClaimUtils.isDenied(e.getPlayer(), e.getTo(), "teleportation", "TRUSTED")) {
            e.setCancelled(true);
            // When denied, one item is given back: an ender pearl for pearl teleports and chorus
            // fruit for consumable-effect ones.
            Material item = cause == PlayerTeleportEvent.TeleportCause.ENDER_PEARL ? Material.ENDER_PEARL : Material.CHORUS_FRUIT;
            e.getPlayer().getInventory().addItem(new ItemStack(item));
            ClaimUtils.cancel(e.getPlayer(), e);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onItemDrop(PlayerDropItemEvent e) {
        // Judged at the dropping player's own position.
        if (ClaimUtils.isDenied(e.getPlayer(), e.getPlayer().getLocation(), "item_drop", null)) ClaimUtils.cancel(e.getPlayer(), e);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onItemPickup(EntityPickupItemEvent e) {
        // Only players are checked here; copper golem pickups are handled in onCopperGolemPickup.
        if (e.getEntity() instanceof Player p && ClaimUtils.isDenied(p, p.getLocation(), "item_pickup", null)) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onEggThrow(PlayerEggThrowEvent e) {
        // The throw itself is not cancelled; the egg still flies, but denial stops it from
        // hatching anything.
        if (ClaimUtils.isDenied(e.getPlayer(), e.getEgg().getLocation(), null, "TRUSTED")) e.setHatching(false);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onLightning(LightningStrikeEvent e) {
        // Only trident lightning with a known causing player is checked, at the strike point.
        if (e.getCause() == LightningStrikeEvent.Cause.TRIDENT && e.getLightning().getCausingPlayer() != null &&
                ClaimUtils.isDenied(e.getLightning().getCausingPlayer(), e.getLightning().getLocation(), null, "TRUSTED")) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCopperGolemPickup(EntityPickupItemEvent e) {
        if (!e.getEntity().getType().name().contains("COPPER_GOLEM")) return;
        // The item must lie in the same claim as the golem, or both must be unclaimed.
        if (!Objects.equals(plugin.getClaimManager().getClaimAt(e.getItem().getLocation()), plugin.getClaimManager().getClaimAt(e.getEntity().getLocation()))) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onGolemMove(EntityMoveEvent e) {
        if (!e.getEntity().getType().name().contains("COPPER_GOLEM")) return;
        // Blocks any move that crosses a claim boundary in either direction, including from one
        // claim into another.
        if (!Objects.equals(plugin.getClaimManager().getClaimAt(e.getFrom()), plugin.getClaimManager().getClaimAt(e.getTo()))) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onVehicleMove(VehicleMoveEvent e) {
        Claim t = plugin.getClaimManager().getClaimAt(e.getTo());
        // Nothing is checked when the destination is unclaimed or in the same claim as the origin,
        // so leaving a claim is always allowed.
        if (t == null || Objects.equals(plugin.getClaimManager().getClaimAt(e.getFrom()), t)) return;
        // Only the first player passenger decides; vehicles with no player aboard enter claims
        // freely.
        Player d = e.getVehicle().getPassengers().stream().filter(en -> en instanceof Player).map(en -> (Player) en).findFirst().orElse(null);
        // Push the vehicle back out of the claim, its passengers with it (a vehicle with
        // passengers is not teleported without RETAIN_PASSENGERS)
        if (d != null && ClaimUtils.isDenied(d, e.getTo(), null, "TRUSTED")) { e.getVehicle().teleportAsync(e.getFrom(), PlayerTeleportEvent.TeleportCause.PLUGIN, TeleportFlag.EntityState.RETAIN_PASSENGERS); e.getVehicle().setVelocity(e.getVehicle().getVelocity().multiply(-0.5)); }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onVehicleDamage(VehicleDamageEvent e) {
        // Only damage from a player attacker is checked, at the vehicle's location.
        if (e.getAttacker() instanceof Player p && ClaimUtils.isDenied(p, e.getVehicle().getLocation(), null, "TRUSTED")) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onVehicleCollision(VehicleEntityCollisionEvent e) {
        // Cancels the collision when the colliding player lacks TRUSTED at the vehicle's location.
        if (e.getEntity() instanceof Player p && ClaimUtils.isDenied(p, e.getVehicle().getLocation(), null, "TRUSTED")) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onHanging(HangingBreakByEntityEvent e) {
        // Only removal by a player is checked; other removers pass this handler.
        if (e.getRemover() instanceof Player p && ClaimUtils.isDenied(p, e.getEntity().getLocation(), null, "TRUSTED")) ClaimUtils.cancel(p, e);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent e) {
        // Only monsters are blocked, and only when mob_spawning is off for the spawn spot; outside
        // claims the result rests on how ClaimUtils.isFlagOn treats null.
        if (e.getEntity() instanceof Monster && !ClaimUtils.isFlagOn(plugin.getClaimManager().getClaimAt(e.getLocation()), "mob_spawning")) e.setCancelled(true);
    }
}
