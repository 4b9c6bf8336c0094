/*
 * Handles the claim "flags" subcommand by opening the flag menu for the claim the player is
 * standing in. The claim is looked up from the player's location, and the menu opens only for its
 * owner or a player with the admin flags permission.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.menus.impl.FlagMenu;

import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

public class ClaimFlags implements ClaimSubCommand {

    private final Main plugin;

    @Override
    public Main getPlugin() {
        return plugin;
    }

    public ClaimFlags(Main plugin) { this.plugin = plugin; }

    @Override
    public String getName() {
        return "flags";
    }

    @Override
    public String getDescription() {
        return "Öffnet das Claim-Flag Menü";
    }

    @Override
    public String getPermission() {
        return "claimsystem.command.flags";
    }

    @Override
    public void execute(Player p, String[] args) {
        Claim c = plugin.getClaimManager().getClaimAt(p.getLocation());

        if (c == null) {
            sendError(p, "not_in_claim");
            return;
        }

        // claimsystem.admin.flags lets staff open the menu for claims they do not own.
        if (!c.getOwner().equals(p.getUniqueId()) && !p.hasPermission("claimsystem.admin.flags")) {
            sendError(p, "not_your_claim");
            return;
        }

        new FlagMenu(plugin, p, c, 0).open();
    }

    @Override
    public List<String> tabComplete(Player p, String[] args) {
        return Collections.emptyList();
    }
}
