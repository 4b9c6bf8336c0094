/*
 * Runs the claim punish subcommand and enforces claim bans as a listener registered in its
 * constructor. execute finds the claim at the caller's position and checks that the caller owns it
 * or holds claimsystem.admin.manage. It then kicks, bans or unbans visitors; named targets are
 * looked up off the main thread and handled back on the caller's scheduler. Bans live in the
 * claim's banned set plus a ban-all flag, both written through the claim manager. The move and
 * teleport handlers read that same state through isEffectivelyBanned, pushing players back at the
 * border or sending them to the configured punish location via performKick.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class ClaimPunish implements ClaimSubCommand, Listener {
    private final Main plugin;

    @Override public Main getPlugin() { return plugin; }

    public ClaimPunish(Main plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override public String getName() { return "punish"; }
    @Override public String getDescription() { return "Verwaltet Kicks und Banns für Claims"; }
    /**
     * The permission returned here is the kick one; execute additionally checks
     * claimsystem.command.<action> for the action actually typed.
     */
    @Override public String getPermission() { return "claimsystem.command.kick"; }

    @Override
    public void execute(Player p, String[] args) {
        // args[0] holds the action; lowercasing lets the permission check and the switch match any
        // casing, e.g. BanAll becomes banall.
        String action = args[0].toLowerCase();
        if (!p.hasPermission("claimsystem.command." + action)) { sendError(p, "no_permission"); return; }

        Claim c = plugin.getClaimManager().getClaimAt(p.getLocation());
        // Owners act on their own claim, while holders of claimsystem.admin.manage may act on any
        // claim they stand in; standing outside every claim gives the same error.
        if (c == null || (!c.getOwner().equals(p.getUniqueId()) && !p.hasPermission("claimsystem.admin.manage"))) {
            sendError(p, "not_in_own_claim"); return;
        }

        switch (action) {
            case "kickall":
                // Only online players standing inside the claim who are not owner, member, trusted
                // or bypass holders are selected.
                List<Player> targets = Bukkit.getOnlinePlayers().stream()
                        .filter(t -> c.contains(t.getLocation()) && canBePunished(t, c))
                        .collect(Collectors.toList());
                if (targets.isEmpty()) { sendError(p, "punish_no_targets_found"); return; }
                targets.forEach(this::performKick);
                sendSuccess(p, "punish_kickall_success");
                break;

            case "banall":
                // The flag counts as active only when stored as Boolean true; a missing flag or
                // any other value lets banall proceed.
                if (c.getFlag("ban-all") instanceof Boolean b && b) {
                    sendError(p, "punish_banall_already_active"); return;
                }
                plugin.getClaimManager().updateFlag(c, "ban-all", true);
                // Players already inside are removed at once; later entries are stopped by onMove
                // and onTeleport through the flag.
                Bukkit.getOnlinePlayers().stream().filter(t -> c.contains(t.getLocation()) && canBePunished(t, c)).forEach(this::performKick);
                sendSuccess(p, "punish_banall_success");
                break;

            case "unbanall":
                plugin.getClaimManager().updateFlag(c, "ban-all", false);
                // Each individually banned player is cleared in the database (true marks a
                // removal, as in unban below) before the in-memory set is emptied, so the loop
                // still sees every entry.
                for (UUID u : c.getBannedPlayers()) {
                    plugin.getClaimManager().updateBannedInDatabase(c.getId(), u, true);
                }
                c.getBannedPlayers().clear();
                sendSuccess(p, "punish_unbanall_success");
                break;

            default:
                // Every other action needs a player name; a word that is not ban, unban or kick
                // goes through the lookup and matches no inner case, so nothing is sent.
                if (args.length < 2) { sendUsage(p, action + " <Spieler>"); return; }

                // Resolve the (possibly offline) player off the main thread, then continue on the player's scheduler
                CompletableFuture.runAsync(() -> {
                    OfflinePlayer o = Bukkit.getOfflinePlayer(args[1]);
                    p.getScheduler().run(plugin, task -> {
                        // A name that has never joined and is not online is rejected; targeting
                        // oneself returns without a message.
                        if (!o.hasPlayedBefore() && !o.isOnline()) { sendError(p, "player_not_found"); return; }
                        if (o.getUniqueId().equals(p.getUniqueId())) return;

                        switch (action) {
                            case "ban":
                                if (c.isBanned(o.getUniqueId())) { sendError(p, "punish_already_banned"); return; }
                                // Only online targets go through canBePunished; an offline target
                                // skips that check.
                                if (o.isOnline() && !canBePunished(Objects.requireNonNull(o.getPlayer()), c)) {
                                    sendError(p, "punish_cannot_punish"); return;
                                }
                                // The ban is added in memory first, then persisted with false
                                // meaning add; the kick follows only if the target is online and
                                // currently inside the claim.
                                c.addBanned(o.getUniqueId());
                                plugin.getClaimManager().updateBannedInDatabase(c.getId(), o.getUniqueId(), false);
                                if (o.isOnline() && c.contains(Objects.requireNonNull(o.getPlayer()).getLocation())) performKick(o.getPlayer());
                                sendSuccess(p, "punish_ban_success", "%player%", o.getName());
                                break;
                            case "unban":
                                if (!c.isBanned(o.getUniqueId())) { sendError(p, "punish_not_banned"); return; }
                                c.removeBanned(o.getUniqueId());
                                plugin.getClaimManager().updateBannedInDatabase(c.getId(), o.getUniqueId(), true);
                                sendSuccess(p, "punish_unban_success", "%player%", o.getName());
                                break;
                            case "kick":
                                // Kick needs the target online and inside this claim, and leaves
                                // no ban behind, so the player may walk back in.
                                Player t = o.getPlayer();
                                if (t == null) { sendError(p, "player_not_online"); return; }
                                if (!c.contains(t.getLocation())) { sendError(p, "player_not_in_claim"); return; }
                                if (!canBePunished(t, c)) { sendError(p, "punish_cannot_punish"); return; }
                                performKick(t);
                                sendSuccess(p, "punish_kick_success", "%player%", t.getName());
                                break;
                        }
                    }, null);
                });
                break;
        }
    }

    @Override
    public List<String> tabComplete(Player p, String[] args) {
        // Names are suggested only for the second word: "unban al" offers banned names from the
        // claim at the player's position starting with "al", other actions offer online names.
        if (args.length != 2) return Collections.emptyList();
        String in = args[1].toLowerCase();
        if (args[0].equalsIgnoreCase("unban")) {
            Claim c = plugin.getClaimManager().getClaimAt(p.getLocation());
            // Banned UUIDs whose name is unknown resolve to null and are dropped; outside a claim,
            // unban falls back to online names.
            if (c != null) return c.getBannedPlayers().stream()
                    .map(u -> Bukkit.getOfflinePlayer(u).getName())
                    .filter(n -> n != null && n.toLowerCase().startsWith(in)).toList();
        }
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).filter(n -> n.toLowerCase().startsWith(in)).toList();
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        // Moves inside the same block are ignored, which also keeps from and to apart so the push
        // vector below is never zero-length.
        if (!e.hasChangedBlock()) return;
        Player p = e.getPlayer();
        if (p.hasPermission("claimsystem.admin.bypass")) return;

        Location to = e.getTo();
        Claim c = plugin.getClaimManager().getClaimAt(to);
        if (c == null || !isEffectivelyBanned(p, c)) return;

        e.setCancelled(true);
        // Pushes back toward where the player came from at speed 1.2 with a small lift: moving
        // from x=10.5 to x=11.5 gives (-1.2, 0.2, 0).
        p.setVelocity(e.getFrom().toVector().subtract(to.toVector()).normalize().multiply(1.2).setY(0.2));
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
        showWall(p, c, to);
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        Player p = e.getPlayer();
        if (p.hasPermission("claimsystem.admin.bypass")) return;

        // A teleport into a banning claim is cancelled and the player is sent to the punish
        // location instead.
        Claim c = plugin.getClaimManager().getClaimAt(e.getTo());
        if (c != null && isEffectivelyBanned(p, c)) {
            e.setCancelled(true);
            performKick(p);
        }
    }

    private boolean isEffectivelyBanned(Player p, Claim c) {
        // Owner, members and trusted players are never treated as banned, even when listed or
        // under ban-all; the bypass permission is checked by the callers, not here.
        if (c.getOwner().equals(p.getUniqueId()) || c.isMember(p.getUniqueId()) || c.isTrusted(p.getUniqueId())) return false;

        return c.isBanned(p.getUniqueId()) || c.getFlag("ban-all") instanceof Boolean b && b;
    }

    private void showWall(Player p, Claim c, Location loc) {
        Particle.DustOptions d = new Particle.DustOptions(Color.RED, 1.0f);
        // Max coordinates get +1 so the wall runs along the outer face of the last block: a claim
        // from x 0 to 9 draws columns at x 0, 2, 4, 6, 8 and 10.
        double x1 = c.getMinX(), x2 = c.getMaxX() + 1, z1 = c.getMinZ(), z2 = c.getMaxZ() + 1, yBase = loc.getY();
        // Layers run in steps of 0.8 from one block below the blocked position up to just under
        // three above it.
        for (double y = yBase - 1; y < yBase + 3; y += 0.8) {
            for (double x = x1; x <= x2; x += 2) { p.spawnParticle(Particle.DUST, x, y, z1, 1, d); p.spawnParticle(Particle.DUST, x, y, z2, 1, d); }
            for (double z = z1; z <= z2; z += 2) { p.spawnParticle(Particle.DUST, x1, y, z, 1, d); p.spawnParticle(Particle.DUST, x2, y, z, 1, d); }
        }
    }

    private boolean canBePunished(Player t, Claim c) {
        // Unlike isEffectivelyBanned, this also exempts holders of claimsystem.admin.bypass.
        return !c.getOwner().equals(t.getUniqueId()) && !c.isMember(t.getUniqueId()) && !c.isTrusted(t.getUniqueId()) && !t.hasPermission("claimsystem.admin.bypass");
    }

    private void performKick(Player t) {
        FileConfiguration cfg = plugin.getConfig();
        World w = Bukkit.getWorld(cfg.getString("punish_teleport.world", "world"));
        // The target comes from punish_teleport.* in the config, defaulting to x 0.5, y 100, z 0.5
        // with yaw and pitch 0; an unknown world name falls back to the target's current world.
        Location l = new Location(w != null ? w : t.getWorld(), cfg.getDouble("punish_teleport.x", 0.5), cfg.getDouble("punish_teleport.y", 100), cfg.getDouble("punish_teleport.z", 0.5), (float)cfg.getDouble("punish_teleport.yaw", 0), (float)cfg.getDouble("punish_teleport.pitch", 0));
        // A target inside a claim that bans the player is not used: onTeleport would cancel that
        // teleport and kick again, without end.
        if (plugin.getClaimManager().getClaimAt(l) instanceof Claim at && isEffectivelyBanned(t, at)) return;
        // The action bar message and sound run only once the async teleport reports success.
        t.teleportAsync(l).thenAccept(success -> { if (success) { sendActionBar(t, "punished_actionbar"); t.playSound(t.getLocation(), Sound.ENTITY_CHICKEN_EGG, 1f, 0.5f); } });
    }
}
