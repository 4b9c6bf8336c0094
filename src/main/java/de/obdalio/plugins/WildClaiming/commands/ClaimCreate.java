/*
 * Handles the claim "create" subcommand, which claims a square of land centred on where the player
 * stands. execute builds two opposite corners from the configured minimum size and hands them to
 * processCreation. processCreation runs a fixed chain of checks: allowed world, minimum size, the
 * player's block balance, and overlap with existing claims. It stops at the first failure with a
 * bass-note feedback message. Only when every check passes does it ask the claim manager to create
 * the claim, clear the player's selection and play a level-up sound.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class ClaimCreate implements ClaimSubCommand {

    private final Main plugin;

    public ClaimCreate(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public Main getPlugin() {
        return plugin;
    }

    @Override
    public String getName() {
        return "create";
    }

    @Override
    public String getDescription() {
        return "Erstellt einen Claim";
    }

    @Override
    public String getPermission() {
        return "claimsystem.command.create";
    }

    @Override
    public void execute(Player p, String[] args) {
        // Integer division halves the minimum size: with the default 10 the offset is 5, so a
        // player at x=100.5 gets corners at 95.5 and 105.5. These become blocks 95 and 105, a
        // width of 11, which clears the minimum check below.
        int offset = plugin.getConfig().getInt("claims.min_size", 10) / 2;
        Location loc = p.getLocation();
        processCreation(p, loc.clone().add(-offset, 0, -offset), loc.clone().add(offset, 0, offset));
    }

    /**
     * Takes any two opposite corners in any order; the world is read from p1 alone, so both
     * corners are expected to be in the same world.
     */
    public void processCreation(Player p, Location p1, Location p2) {
        String fullWorldName = p1.getWorld().getName();
        String dimensionKey = p1.getWorld().getKey().getKey();

        List<String> allowed = plugin.getConfig().getStringList("claims.allowed_worlds");
        boolean isAllowed = false;

        // An empty or absent allowed_worlds list allows every world. Otherwise an entry matches,
        // trimmed and case-insensitively, either the world's name or its namespaced key's key
        // part.
        if (!allowed.isEmpty()) {
            for (String s : allowed) {
                if (s.trim().equalsIgnoreCase(fullWorldName) || s.trim().equalsIgnoreCase(dimensionKey)) {
                    isAllowed = true;
                    break;
                }
            }
        } else {
            isAllowed = true;
        }
        if (!isAllowed) {
            ClaimUtils.sendFeedback(p, Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, "claiming.world_disabled");
            return;
        }

        // Sorting the corners makes x1/z1 the minimum and x2/z2 the maximum, so the size, overlap
        // and create calls all receive normalised bounds.
        int x1 = Math.min(p1.getBlockX(), p2.getBlockX());
        int x2 = Math.max(p1.getBlockX(), p2.getBlockX());
        int z1 = Math.min(p1.getBlockZ(), p2.getBlockZ());
        int z2 = Math.max(p1.getBlockZ(), p2.getBlockZ());

        // Bounds are inclusive, hence +1: corners 95 and 105 give a width of 11.
        int width = x2 - x1 + 1;
        int length = z2 - z1 + 1;
        int area = width * length;

        int min = plugin.getConfig().getInt("claims.min_size", 10);
        // Each side must reach the minimum on its own, so a long thin strip fails even if its area
        // is large.
        if (width < min || length < min) {
            ClaimUtils.sendFeedback(p, Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, "claiming.selection_too_small", "%size%", String.valueOf(min));
            return;
        }

        // The player's block balance must cover the whole area; an 11×11 claim needs 121 blocks.
        if (plugin.getPlayerManager().getBlocks(p.getUniqueId()) < area) {
            ClaimUtils.sendFeedback(p, Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, "claiming.not_enough_blocks", "%need%", String.valueOf(area));
            return;
        }

        // Any overlapping claim blocks creation, and the overlapping claims are highlighted to the
        // player before returning.
        List<Claim> overlaps = plugin.getClaimManager().getOverlappingClaims(fullWorldName, x1, z1, x2, z2);
        if (!overlaps.isEmpty()) {
            ClaimUtils.sendFeedback(p, Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, "claiming.overlapping");
            plugin.getVisualizationManager().highlightClaims(p, overlaps, 3);
            return;
        }

        // The selection is cleared only after the claim is created, so failed attempts keep it for
        // another try.
        plugin.getClaimManager().createClaim(p.getUniqueId(), fullWorldName, x1, z1, x2, z2);
        plugin.getSelectionManager().clearSelection(p.getUniqueId());

        ClaimUtils.sendFeedback(p, Sound.ENTITY_PLAYER_LEVELUP, 1.5f, "claiming.claim_created", "%area%", String.valueOf(area));
    }

    @Override
    public List<String> tabComplete(Player p, String[] args) {
        return new ArrayList<>();
    }
}
