/*
 * Handles the claim "description" subcommand, which sets the free-text description of the claim
 * the player stands in. The text is taken from every argument after the subcommand name, capped in
 * length and stored through the claim manager. Only the claim's owner may change it; there is no
 * admin permission bypass here.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

public class ClaimDescription implements ClaimSubCommand {

    private final Main plugin;

    @Override
    public Main getPlugin() {
        return plugin;
    }

    public ClaimDescription(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "description";
    }

    @Override
    public String getDescription() {
        return "Setzt die Claim-Beschreibung";
    }

    @Override
    public String getPermission() {
        return "claimsystem.command.description";
    }

    @Override
    public void execute(Player player, String[] args) {
        // args[0] is the subcommand itself, so at least one more word is required.
        if (args.length < 2) {
            sendError(player, "usage_description");
            return;
        }
        Claim claim = plugin.getClaimManager().getClaimAt(player.getLocation());
        if (claim == null || !claim.getOwner().equals(player.getUniqueId())) {
            sendError(player, "not_in_own_claim");
            return;
        }

        // Rejoins the remaining words with single spaces: args ["description", "My", "home"] give
        // "My home".
        String text = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

        // The cap counts Java chars, so text over 100 chars is cut to its first 100 and the
        // shortened text is what is saved and echoed back.
        if (text.length() > 100) {
            text = text.substring(0, 100);
        }
        plugin.getClaimManager().updateDescription(claim.getId(), text);
        sendSuccess(player, "description_updated", "%description%", text);
    }

    @Override
    public List<String> tabComplete(Player player, String[] args) {
        return Collections.emptyList();
    }
}
