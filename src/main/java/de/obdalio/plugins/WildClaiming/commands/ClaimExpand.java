/*
 * Handles the claim "expand" subcommand, which grows the owner's claim by a number of blocks on
 * the side the player faces. It parses the amount, finds the claim at the player's location, maps
 * the player's yaw to one of four compass sides, and moves only that edge. The new bounds go to
 * resizeClaim, and the claim border is then shown to the player.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;

import java.util.List;

import org.bukkit.entity.Player;

public class ClaimExpand implements ClaimSubCommand {

    private final Main plugin;

    @Override
    public Main getPlugin() {
        return plugin;
    }

    public ClaimExpand(Main plugin) { this.plugin = plugin; }

    @Override
    public String getName() {
        return "expand";
    }

    @Override
    public String getDescription() {
        return "Erweitert das Claim in Blickrichtung";
    }

    @Override
    public String getPermission() {
        return "claimsystem.command.expand";
    }

    @Override
    public void execute(Player p, String[] args) {
        if (args.length < 2) {
            sendUsage(p, "expand <anzahl>");
            return;
        }

        int amount;
        try {
            amount = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            sendError(p, "invalid_number");
            return;
        }

        // Zero and negative amounts end the command silently, with no message.
        if (amount <= 0) {
            return;
        }

        Claim c = plugin.getClaimManager().getClaimAt(p.getLocation());
        if (c == null || !c.getOwner().equals(p.getUniqueId())) {
            sendError(p, "not_in_own_claim");
            return;
        }

        // Yaw is shifted into 0–360 so the quadrant tests below need no negative cases; a yaw of
        // -90 becomes 270.
        float yaw = p.getLocation().getYaw();
        if (yaw < 0) {
            yaw += 360;
        }

        int x1 = c.getMinX();
        int x2 = c.getMaxX();
        int z1 = c.getMinZ();
        int z2 = c.getMaxZ();

        // Bukkit yaw 0 faces +Z (south), 90 faces -X (west), 180 faces -Z (north) and 270 faces +X
        // (east). Each 90-degree sector moves the matching edge outward. For example, 270 falls
        // into the else branch and raises maxX.
        if (yaw >= 315 || yaw < 45) {
            z2 += amount;
        } else if (yaw >= 45 && yaw < 135) {
            x1 -= amount;
        } else if (yaw >= 135 && yaw < 225) {
            z1 -= amount;
        } else {
            x2 += amount;
        }

        plugin.getClaimManager().resizeClaim(p, c, x1, z1, x2, z2);
        plugin.getVisualizationManager().showClaimBorder(p, c);
    }

    @Override
    public List<String> tabComplete(Player p, String[] args) {
        return args.length == 2 ? List.of("5", "10", "20") : List.of();
    }
}
