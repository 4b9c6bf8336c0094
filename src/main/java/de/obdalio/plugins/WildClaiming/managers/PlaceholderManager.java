/*
 * Serves PlaceholderAPI placeholders under the claimsystem identifier: claimblocks gives the
 * player's stored block count, and owner gives the name of whoever owns the claim the online
 * player stands in. Owner names are looked up once per UUID and kept in nameCache, so later
 * requests skip the offline-player lookup.
 */
package de.obdalio.plugins.WildClaiming.managers;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class PlaceholderManager extends PlaceholderExpansion {
    private final Main plugin;

    // Cache für die Namen der Claim-Besitzer
    private final Map<UUID, String> nameCache = new ConcurrentHashMap<>();

    public PlaceholderManager(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() { return "claimsystem"; }

    @Override
    public @NotNull String getAuthor() { return "ExampleDev"; }

    @Override
    public @NotNull String getVersion() { return "1.0"; }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() { return true; }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null) return "";

        if (params.equalsIgnoreCase("claimblocks")) {
            return String.valueOf(plugin.getPlayerManager().getBlocks(player.getUniqueId()));
        }

        if (params.equalsIgnoreCase("owner")) {
            // The owner placeholder needs a live location, so offline players get an empty string.
            if (!player.isOnline() || player.getPlayer() == null) return "";

            Claim claim = plugin.getClaimManager().getClaimAt(player.getPlayer().getLocation());

            if (claim == null) {
                return plugin.getConfigManager().getMessagesConfig().getString("placeholder.unclaimed", "Unbesetzt");
            }

            // Nothing clears the cache, so once stored, a name, or "Unbekannt" for an owner with
            // none, stays as long as this expansion lives.
            return nameCache.computeIfAbsent(claim.getOwner(), uuid -> {
                String name = Bukkit.getOfflinePlayer(uuid).getName();
                return name != null ? name : "Unbekannt";
            });
        }
        // Null tells PlaceholderAPI that the placeholder is not recognised.
        return null;
    }
}
