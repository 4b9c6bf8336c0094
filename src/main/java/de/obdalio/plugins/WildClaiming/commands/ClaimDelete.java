/*
 * Handles the claim "delete" subcommand for the claim the player is standing in. It resolves the
 * claim from the player's location and lets the owner, or anyone holding the admin delete
 * permission, remove it through the claim manager.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;

import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

public class ClaimDelete implements ClaimSubCommand {

    private final Main plugin;

    @Override
    public Main getPlugin() {
        return plugin;
    }

    public ClaimDelete(Main plugin) { this.plugin = plugin; }

    @Override
    public String getName() {
        return "delete";
    }

    @Override
    public String getDescription() {
        return "Löscht den aktuellen Claim";
    }

    @Override
    public String getPermission() {
        return "claimsystem.command.delete";
    }

    @Override
    public void execute(Player p, String[] args) {
        Claim c = plugin.getClaimManager().getClaimAt(p.getLocation());

        if (c == null) {
            sendError(p, "not_in_claim");
            return;
        }

        // Non-owners pass only with claimsystem.admin.delete; the player object is passed to
        // deleteClaim along with the claim.
        if (!c.getOwner().equals(p.getUniqueId()) && !p.hasPermission("claimsystem.admin.delete")) {
            sendError(p, "not_your_claim");
            return;
        }

        plugin.getClaimManager().deleteClaim(p, c);
        // The success message is sent unconditionally after deleteClaim returns.
        sendSuccess(p, "claim_deleted");
    }

    @Override
    public List<String> tabComplete(Player p, String[] args) {
        return Collections.emptyList();
    }
}
