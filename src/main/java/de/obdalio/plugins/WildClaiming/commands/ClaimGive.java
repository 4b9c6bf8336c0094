/*
 * Lets an owner who stands in their own claim start a handover. execute finds the claim under the
 * player's feet and passes it to the dialog manager, together with the typed name or an empty
 * string, and the dialog carries out the transfer. tabComplete offers the other online players as
 * names.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Subcommand that hands the owned claim the player stands in to another player, confirmed
 * through a dialog prefilled with the typed name.
 */
public class ClaimGive implements ClaimSubCommand {
    private final Main plugin;

    @Override public Main getPlugin() { return plugin; }

    public ClaimGive(Main plugin) { this.plugin = plugin; }

    @Override public String getName() { return "give"; }
    @Override public String getDescription() { return "Übergibt den Claim an einen anderen Spieler"; }
    @Override public String getPermission() { return "claimsystem.command.give"; }

    @Override
    public void execute(Player p, String[] args) {
        Claim c = plugin.getClaimManager().getClaimAt(p.getLocation());
        // A missing claim and a claim owned by someone else give the same error, so even a member
        // or trusted player cannot start a handover.
        if (c == null || !c.getOwner().equals(p.getUniqueId())) {
            sendError(p, "not_in_own_claim");
            return;
        }
        // args[0] is the subcommand itself, so the target name is args[1]. Without one, the dialog
        // opens with an empty field.
        plugin.getMenuManager().getDialogManager().openGiveDialog(p, c, args.length > 1 ? args[1] : "");
    }

    @Override
    public List<String> tabComplete(Player p, String[] args) {
        // Only the name position is completed. For "claim give b" it offers each other online
        // player whose name starts with "b" in any case, and never the caller.
        if (args.length != 2) return List.of();
        return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(n -> !n.equals(p.getName()) && n.toLowerCase().startsWith(args[1].toLowerCase())).toList();
    }
}
