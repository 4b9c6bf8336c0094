/*
 * Transfers claim blocks from the sender to one online player or, for admins, to every other
 * online player. The sender is charged through the player manager before each recipient is
 * credited. Both paths check the sender's balance first and notify each recipient with
 * sendblocks_received.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ClaimSendBlocks implements ClaimSubCommand {
    private final Main plugin;

    @Override public Main getPlugin() { return plugin; }

    public ClaimSendBlocks(Main plugin) {
        this.plugin = plugin;
    }

    @Override public String getName() { return "sendblocks"; }
    @Override public String getDescription() { return "Sendet Blöcke an Spieler"; }
    @Override public String getPermission() { return "claimsystem.command.sendblocks"; }

    @Override
    public void execute(Player p, String[] args) {
        // The target name is read from args[1] and the amount from args[2].
        if (args.length < 3) { sendUsage(p, "sendblocks <spieler|all> <anzahl>"); return; }

        int amount;
        try { amount = Integer.parseInt(args[2]); } catch (NumberFormatException e) { sendError(p, "invalid_number"); return; }
        // Zero or negative amounts end the command without a message.
        if (amount <= 0) return;

        if (args[1].equalsIgnoreCase("all")) {
            if (!p.hasPermission("claimsystem.admin.manage")) { sendError(p, "no_permission"); return; }

            List<Player> targets = Bukkit.getOnlinePlayers().stream()
                    .filter(t -> !t.equals(p))
                    .map(t -> (Player)t)
                    .toList();

            if (targets.isEmpty()) { sendError(p, "punish_no_targets_found"); return; }

            // Multiplying in long keeps the product from overflowing int before the balance check;
            // e.g. 50 blocks to 4 players costs 200.
            long totalCost = (long)amount * targets.size();
            if (plugin.getPlayerManager().getBlocks(p.getUniqueId()) < totalCost) {
                sendError(p, "not_enough_blocks_total"); return;
            }

            // The total is deducted once, then each recipient gets the full per-player amount.
            plugin.getPlayerManager().removeBlocks(p.getUniqueId(), (int)totalCost);
            for (Player target : targets) {
                plugin.getPlayerManager().addBlocks(target.getUniqueId(), amount);
                sendMsg(target, "sendblocks_received", "%amount%", String.valueOf(amount), "%player%", p.getName());
            }
            sendSuccess(p, "sendblocks_all_success");

        } else {
            // Only online players are found by name, and the sender cannot target themself.
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null || target.equals(p)) { sendError(p, "player_not_found"); return; }

            if (plugin.getPlayerManager().getBlocks(p.getUniqueId()) < amount) {
                sendError(p, "not_enough_blocks_total"); return;
            }

            plugin.getPlayerManager().removeBlocks(p.getUniqueId(), amount);
            plugin.getPlayerManager().addBlocks(target.getUniqueId(), amount);

            sendMsg(target, "sendblocks_received", "%amount%", String.valueOf(amount), "%player%", p.getName());
            sendSuccess(p, "sendblocks_success", "%player%", target.getName());
        }
    }

    @Override
    public List<String> tabComplete(Player p, String[] args) {
        if (args.length == 2) {
            List<String> list = new ArrayList<>();
            // all is offered only to admins; every other online name follows, then all are
            // filtered by the typed prefix ignoring case.
            if (p.hasPermission("claimsystem.admin.manage")) list.add("all");
            Bukkit.getOnlinePlayers().forEach(t -> { if(!t.equals(p)) list.add(t.getName()); });
            return list.stream().filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase())).toList();
        }
        return List.of();
    }
}
