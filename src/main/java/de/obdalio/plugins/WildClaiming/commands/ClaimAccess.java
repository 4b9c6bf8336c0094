/*
 * Handles the add, unadd, trust and untrust subcommands with one instance. The action comes from
 * the first argument, and the claim is the one the sender stands in, which the sender must own.
 * The target name is resolved off the player's thread, and the change is then applied on the
 * sender's own scheduler. Each change updates the claim's in-memory lists and then persists it
 * through updateTrustInDatabase, passing MEMBER or TRUSTED and a flag that is true for removals.
 * Tab completion offers online players for adding, and the current members or trusted players for
 * removing.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class ClaimAccess implements ClaimSubCommand {
    private final Main plugin;

    public ClaimAccess(Main plugin) { this.plugin = plugin; }

    @Override
    public Main getPlugin() {
        return plugin;
    }

    @Override public String getName() { return "add"; }
    @Override public String getDescription() { return "Verwaltet Helfer und Mitglieder"; }
    @Override public String getPermission() { return "claimsystem.command.access"; }

    @Override
    public void execute(Player player, String[] args) {
        // args[0] is the subcommand word, so fewer than two entries means no target name was
        // given. The usage line echoes whichever action was typed.
        if (args.length < 2) {
            // Falls er nur /claim add eingibt, fragen wir nach dem Namen
            sendUsage(player, (args.length > 0 ? args[0].toLowerCase() : "add") + " <Spieler>");
            return;
        }

        // args[0] ist hier zum Beispiel "trust", "untrust", "add" oder "unadd"
        final String action = args[0].toLowerCase();

        // The claim is looked up and its ownership checked right away, at the player's current
        // location. That same claim object is used later, even if the player moves before the name
        // lookup completes.
        Claim claim = plugin.getClaimManager().getClaimAt(player.getLocation());
        if (claim == null || !claim.getOwner().equals(player.getUniqueId())) {
            sendError(player, "not_in_own_claim");
            return;
        }

        // Async Namens-Auflösung
        CompletableFuture.runAsync(() -> {
            // Name-based getOfflinePlayer can block on a profile lookup, which is why it runs
            // inside runAsync instead of on the player's thread.
            final OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[1]);

            // The claim changes and the messages run back on the player's entity scheduler. The
            // retired callback is null, so nothing runs if the player is no longer valid by then.
            player.getScheduler().run(plugin, completeTask -> {
                UUID uuid = offlinePlayer.getUniqueId();
                String name = offlinePlayer.getName() != null ? offlinePlayer.getName() : args[1];

                if (uuid.equals(player.getUniqueId())) {
                    sendError(player, "cant_add_yourself");
                    return;
                }

                // Only add and trust require the target to be online. unadd and untrust skip this
                // check and also accept offline players.
                if ((action.equals("add") || action.equals("trust")) && !offlinePlayer.isOnline()) {
                    sendError(player, "player_not_online");
                    return;
                }

                switch (action) {
                    case "add" -> {
                        // A player who is already trusted is not also added as a member, so add
                        // never lowers someone from trusted to member.
                        if (claim.getMembers().contains(uuid)) {
                            sendMsg(player, "already_member", "%player%", name);
                            return;
                        }
                        if (claim.getTrusted().contains(uuid)) {
                            sendMsg(player, "already_trusted", "%player%", name);
                            return;
                        }

                        claim.addMember(uuid);
                        plugin.getClaimManager().updateTrustInDatabase(claim.getId(), uuid, "MEMBER", false);
                        sendSuccess(player, "member_added", "%player%", name);
                    }
                    case "unadd" -> {
                        if (!claim.getMembers().contains(uuid)) {
                            sendError(player, "player_not_member");
                            return;
                        }
                        claim.removeMember(uuid);
                        plugin.getClaimManager().updateTrustInDatabase(claim.getId(), uuid, "MEMBER", true);
                        sendSuccess(player, "member_removed", "%player%", name);
                    }
                    case "trust" -> {
                        if (claim.getTrusted().contains(uuid)) {
                            sendMsg(player, "already_trusted", "%player%", name);
                            return;
                        }
                        // Trusting an existing member takes them out of the member list, so the
                        // UUID ends up in the trusted list only.
                        if (claim.getMembers().contains(uuid)) {
                            claim.removeMember(uuid);
                        }

                        claim.addTrusted(uuid);
                        plugin.getClaimManager().updateTrustInDatabase(claim.getId(), uuid, "TRUSTED", false);
                        sendSuccess(player, "trust_added", "%player%", name);
                    }
                    case "untrust" -> {
                        if (!claim.getTrusted().contains(uuid)) {
                            sendError(player, "player_not_trusted");
                            return;
                        }
                        claim.removeTrusted(uuid);
                        plugin.getClaimManager().updateTrustInDatabase(claim.getId(), uuid, "TRUSTED", true);
                        sendSuccess(player, "trust_removed", "%player%", name);
                    }
                }
            }, null);
        });
    }

    @Override
    public List<String> tabComplete(Player player, String[] args) {
        // Only the target-name position is completed. Example: /claim trust St gives args [trust,
        // St] and suggests online names starting with "st".
        if (args.length != 2) return Collections.emptyList();

        Claim claim = plugin.getClaimManager().getClaimAt(player.getLocation());
        if (claim == null || !claim.getOwner().equals(player.getUniqueId())) return Collections.emptyList();

        String action = args[0].toLowerCase();
        String input = args[1].toLowerCase();

        // Spielerliste je nach Unter-Befehl
        Stream<String> suggestions;

        switch (action) {
            case "untrust" -> suggestions = claim.getTrusted().stream()
                    .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName());
            case "unadd" -> suggestions = claim.getMembers().stream()
                    .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName());
            case "add", "trust" -> suggestions = Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName);
            default -> suggestions = Stream.empty();
        }

        // getOfflinePlayer can return a null name for a UUID the server has no record of; such
        // entries are dropped here. The prefix match is case-insensitive.
        return suggestions
                .filter(name -> name != null && name.toLowerCase().startsWith(input))
                .toList();
    }
}
