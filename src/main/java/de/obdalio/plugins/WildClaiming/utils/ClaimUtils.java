/*
 * Static helpers for a land-claim plugin: checks that decide whether a player may act inside a
 * claim, feedback messages built from the messages config, and display formatting for dates, names
 * and flag states. init must run before any method that reads plugin, or those calls throw a
 * NullPointerException. isDenied delegates to can, which tries hasAccess on a flag and then
 * isAtLeast on a role. The shared bypass set lets a player pass every one of these checks.
 */
package de.obdalio.plugins.WildClaiming.utils;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class ClaimUtils {
    private static Main plugin;
    private static final MiniMessage MM = MiniMessage.miniMessage();
    /**
     * Uses the server's default time zone, so formatDate(0) on a UTC+1 server gives "01.01.1970,
     * 01:00".
     */
    private static final DateTimeFormatter DTF = DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm").withZone(ZoneId.systemDefault());
    /**
     * Only setBypass changes this set, and it is held in memory alone.
     */
    private static final Set<UUID> bypassPlayers = new HashSet<>();

    public static void init(Main instance) { plugin = instance; }

    /**
     * The "<!italic>" prefix turns off the italic styling that item names and lore get by default;
     * null gives an empty component.
     */
    public static Component color(String t) { return t == null ? Component.empty() : MM.deserialize("<!italic>" + t); }
    
    public static void sendFeedback(Player p, Sound s, float pitch, String path) {
        String prefix = plugin.getConfigManager().getMessagesConfig().getString("prefix", "");
        // A missing key falls back to the path itself, so the player sees the key rather than
        // nothing.
        String msg = plugin.getConfigManager().getMessagesConfig().getString(path, path);
        p.sendMessage(color(prefix + msg));
        p.playSound(p.getLocation(), s, 0.6f, pitch);
    }

    public static void sendFeedback(Player p, Sound s, float pitch, String path, String target, String replacement) {
        String prefix = plugin.getConfigManager().getMessagesConfig().getString("prefix", "");
        String msg = plugin.getConfigManager().getMessagesConfig().getString(path, path);
        // String.replace is literal and replaces every occurrence of target.
        p.sendMessage(color(prefix + msg.replace(target, replacement)));
        p.playSound(p.getLocation(), s, 0.6f, pitch);
    }

    /**
     * Outside any claim this returns false, so actions there are never denied.
     */
    public static boolean isDenied(Player p, Location l, String flag, String role) {
        if (isBypass(p)) return false;
        Claim c = plugin.getClaimManager().getClaimAt(l);
        return c != null && !can(p, c, flag, role);
    }

    /**
     * A flag grant is enough on its own; the role is only checked when the flag check fails, and
     * with both null inside a claim the result is false.
     */
    public static boolean can(Player p, Claim c, String flag, String role) {
        if (c == null || isBypass(p)) return true;
        if (flag != null && hasAccess(p, c, flag)) return true;
        return role != null && isAtLeast(p, c, role);
    }

    public static boolean isFlagOn(Claim c, String flag) {
        // No claim counts as allowed, as in can, isAtLeast and hasAccess; inside a claim only a
        // Boolean true counts, and access-level strings and missing flags give false.
        return c == null || c.getFlag(flag) instanceof Boolean b && b;
    }

    public static boolean hasFlagPermission(Player p, String key) {
        return p.hasPermission("claimsystem.flag." + key) || p.hasPermission("claimsystem.admin");
    }

    /**
     * The owner passes any role; role names are matched case-insensitively, so "helper" accepts
     * members and trusted players, and any other name passes only for the owner.
     */
    public static boolean isAtLeast(Player p, Claim c, String r) {
        if (c == null || isBypass(p)) return true;
        UUID u = p.getUniqueId();
        if (c.getOwner().equals(u)) return true;
        return switch (r.toUpperCase()) {
            case "TRUSTED" -> c.isTrusted(u);
            case "HELPER" -> c.isMember(u) || c.isTrusted(u);
            default -> false;
        };
    }

    // A flag is either a plain boolean or an access level naming who may use it.
    public static boolean hasAccess(Player p, Claim c, String f) {
        if (c == null || isBypass(p)) return true;
        Object v = c.getFlag(f);
        if (v instanceof Boolean b) return b;
        // A missing flag gives null, which becomes "NULL" and falls to the default case, so access
        // is refused.
        String a = String.valueOf(v).toUpperCase();
        UUID u = p.getUniqueId();
        return switch (a) {
            case "EVERYONE" -> true;
            case "ONLY_OWNER" -> c.getOwner().equals(u);
            case "TRUSTED" -> c.isTrusted(u) || c.getOwner().equals(u);
            case "ADDED" -> c.isMember(u) || c.isTrusted(u) || c.getOwner().equals(u);
            default -> false;
        };
    }

    /**
     * Returns the player who hit or who shot the projectile; a skeleton's arrow or a mob hit gives
     * null.
     */
    public static Player getDamager(EntityDamageByEntityEvent e) {
        if (e.getDamager() instanceof Player p) return p;
        if (e.getDamager() instanceof Projectile pr && pr.getShooter() instanceof Player s) return s;
        return null;
    }

    public static void cancel(Player p, Cancellable e) {
        e.setCancelled(true);
        String msg = plugin.getConfigManager().getMessagesConfig().getString("claiming.no_interact_rights", "<red>Keine Rechte!");
        p.sendActionBar(color(msg));
    }

    // --- SYSTEM UTILS ---
    public static boolean isBypass(Player p) { return bypassPlayers.contains(p.getUniqueId()); }
    
    public static void setBypass(Player p, boolean state) {
        if (state) bypassPlayers.add(p.getUniqueId()); else bypassPlayers.remove(p.getUniqueId());
    }

    /**
     * The epoch-millisecond value is formatted in the zone fixed on DTF.
     */
    public static String formatDate(long ms) { return DTF.format(Instant.ofEpochMilli(ms)); }

    public static String getPlayerName(UUID u) {
        OfflinePlayer op = Bukkit.getOfflinePlayer(u);
        // getName is null for players the server has never seen.
        String n = op.getName();
        return n != null ? n : plugin.getConfigManager().getMessagesConfig().getString("placeholder.unknown", "Unbekannt");
    }

    public static String formatUUIDList(Collection<UUID> u) {
        // A null or empty collection shows the "none" placeholder instead of an empty string.
        if (u == null || u.isEmpty()) return plugin.getConfigManager().getMessagesConfig().getString("placeholder.none", "Keine");
        return u.stream().map(ClaimUtils::getPlayerName).collect(Collectors.joining(", "));
    }

    public static String getStatusDisplay(Object v) {
        FileConfiguration cfg = plugin.getConfigManager().getFlagsConfig();
        if (v instanceof Boolean b) return b ? cfg.getString("states.on", "<green>AN") : cfg.getString("states.off", "<red>AUS");
        // Values are looked up in lower case, so "ONLY_OWNER" reads states.only_owner; when no key
        // exists the raw value is shown in white.
        String s = String.valueOf(v).toLowerCase(); 
        String translated = cfg.getString("states." + s);
        return translated != null ? translated : "<white>" + v;
    }

    // Center of the claim at a fixed height of 100.
    public static Location getTeleportLocation(Claim c) {
        World world = Bukkit.getWorld(c.getWorldName());
        // Returns null when the claim's world is not loaded.
        if (world == null) return null;
        // Integer division truncates toward zero, and the +0.5 below puts the location in the
        // middle of that block.
        int x = (c.getMinX() + c.getMaxX()) / 2;
        int z = (c.getMinZ() + c.getMaxZ()) / 2;
        return new Location(world, x + 0.5, 100, z + 0.5);
    }
}
