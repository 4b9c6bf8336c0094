/*
 * Implements the admin console under /claim admin and dispatches on the second argument. The
 * subactions teleport to a claim, manage a player's claim blocks, transfer a claim, list or delete
 * all of a player's claims, open a menu of claims whose owners have been away, or toggle a bypass
 * state. Subactions that take a player name resolve it with getOfflinePlayer inside runAsync, then
 * continue on the admin's entity scheduler, where the claim and player managers are read and
 * changed. Numeric arguments are parsed directly. Tab completion follows the argument positions
 * each subaction reads.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.menus.impl.AbandonedMenu;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class ClaimAdminCommand implements ClaimSubCommand {
    private final Main plugin;

    public ClaimAdminCommand(Main plugin) { this.plugin = plugin; }

    @Override
    public Main getPlugin() {
        return plugin;
    }

    @Override public String getName() { return "admin"; }
    @Override public String getDescription() { return "Admin-Konsole"; }
    @Override public String getPermission() { return "claimsystem.admin.manage"; }

    @Override
    public void execute(Player player, String[] args) {
        // args[0] is "admin" itself, so the subaction is args[1]. With fewer than two entries,
        // only the overview usage is shown.
        if (args.length < 2) {
            sendUsage(player, "admin <tp|claimblocks|transfer|list|deleteall|findabandoned|bypass>");
            return;
        }

        final String subAction = args[1].toLowerCase();

        // The catch only sees exceptions thrown on this thread, such as NumberFormatException from
        // parseInt or the NullPointerException from requireNonNull. Failures inside the runAsync
        // or scheduler lambdas happen later and do not reach it.
        try {
            switch (subAction) {
                case "tp" -> {
                    if (args.length < 3) { sendUsage(player, "admin tp <id>"); return; }

                    final int id = Integer.parseInt(args[2]);
                    Claim claim = plugin.getClaimManager().getClaim(id);
                    if (claim != null) {
                        // requireNonNull turns a missing teleport location into an exception,
                        // which the catch below reports as admin_error. teleportAsync is not
                        // awaited, so the success message is sent before the teleport completes.
                        player.teleportAsync(Objects.requireNonNull(ClaimUtils.getTeleportLocation(claim)));
                        sendSuccess(player, "admin_teleported", "%id%", String.valueOf(claim.getId()));
                    } else {
                        sendError(player, "admin_claim_not_found");
                    }
                }
                case "claimblocks" -> blocks(player, args);
                case "transfer" -> {
                    if (args.length < 4) { sendUsage(player, "admin transfer <id> <spieler>"); return; }

                    // ID synchron prüfen
                    final int id = Integer.parseInt(args[2]);
                    // The claim ID is checked before the async name lookup, so a non-numeric or
                    // unknown ID fails at once, without resolving the player.
                    final Claim claim = plugin.getClaimManager().getClaim(id);

                    if (claim == null) {
                        sendError(player, "admin_claim_not_found");
                        return;
                    }

                    // Async für Offline-Spielerprüfung
                    CompletableFuture.runAsync(() -> {
                        final OfflinePlayer target = Bukkit.getOfflinePlayer(args[3]);

                        player.getScheduler().run(plugin, completeTask -> {
                            // Transferring a claim to its current owner is refused before
                            // transferClaim is called.
                            if (claim.getOwner().equals(target.getUniqueId())) {
                                sendError(player, "admin_transfer_already_owner");
                                return;
                            }

                            plugin.getClaimManager().transferClaim(claim, target.getUniqueId());

                            // OfflinePlayer.getName can be null for a player the server has never
                            // seen, so the typed name is shown instead.
                            String name = target.getName() != null ? target.getName() : args[3];
                            sendSuccess(player, "admin_transfer_success", "%player%", name);
                        }, null);
                    });
                }
                case "list" -> {
                    if (args.length < 3) { sendUsage(player, "admin list <spieler>"); return; }

                    CompletableFuture.runAsync(() -> {
                        final OfflinePlayer target = Bukkit.getOfflinePlayer(args[2]);

                        player.getScheduler().run(plugin, completeTask -> {
                            // Claims are matched by owner UUID alone. The filter runs on the
                            // admin's scheduler, after the name lookup has finished.
                            final List<Claim> claims = plugin.getClaimManager().getClaims().stream()
                                    .filter(c -> c.getOwner().equals(target.getUniqueId()))
                                    .toList();

                            if (claims.isEmpty()) {
                                sendError(player, "admin_no_claims");
                                return;
                            }

                            String name = target.getName() != null ? target.getName() : args[2];
                            sendMsg(player, "admin_claims_list_header", "%player%", name);

                                claims.forEach(c -> sendMsg(player, "admin_claims_list_format",
                                        "%id%", String.valueOf(c.getId()), "%world%", c.getWorldName(), "%area%", String.valueOf(c.getArea())));
                        }, null);
                    });
                }
                case "deleteall" -> {
                    if (args.length < 3) { sendUsage(player, "admin deleteall <spieler>"); return; }

                    CompletableFuture.runAsync(() -> {
                        final OfflinePlayer target = Bukkit.getOfflinePlayer(args[2]);

                        player.getScheduler().run(plugin, completeTask -> {
                            final List<Claim> claims = plugin.getClaimManager().getClaims().stream()
                                    .filter(c -> c.getOwner().equals(target.getUniqueId()))
                                    .toList();

                            if (claims.isEmpty()) {
                                sendError(player, "admin_already_no_claims");
                                return;
                            }

                            // claims is a separate list made by toList, so deleting through the
                            // manager does not change the collection being iterated. The amount
                            // reported is the number of claims found before deletion.
                            claims.forEach(claim -> plugin.getClaimManager().deleteClaim(null, claim));

                            String name = target.getName() != null ? target.getName() : args[2];
                            sendSuccess(player, "admin_deleted_all", "%amount%", String.valueOf(claims.size()), "%player%", name);
                        }, null);
                    });
                }
                case "findabandoned" -> {
                    // The optional third argument is a day count that defaults to 30. Example: 30
                    // days is 30 * 86,400,000 = 2,592,000,000 ms, which is above
                    // Integer.MAX_VALUE; the 24L makes the product a long before it could overflow
                    // an int.
                    int days = args.length > 2 ? Integer.parseInt(args[2]) : 30;
                    long cutoff = System.currentTimeMillis() - (days * 24L * 60 * 60 * 1000);

                    // Owners with lastPlayed of 0 have never joined and are left out. This scan
                    // runs directly on the calling thread, calling getOfflinePlayer(UUID) for each
                    // claim, unlike the name-based subactions, which go through runAsync.
                    final List<Claim> abandoned = plugin.getClaimManager().getClaims().stream()
                            .filter(c -> {
                                OfflinePlayer p = Bukkit.getOfflinePlayer(c.getOwner());
                                // Wir prüfen, ob der Spieler schon mal online war (lastPlayed != 0L)
                                // UND wann es war
                                return p.getLastPlayed() != 0L && p.getLastPlayed() < cutoff;
                            })
                            .toList();

                    // The menu opens at page 0 with the filtered list, even when that list is
                    // empty.
                    new AbandonedMenu(plugin, player, 0, abandoned).open();
                }
                case "bypass" -> {
                    // The new state is the inverse of the current one, so running bypass twice
                    // returns to the starting state.
                    boolean newState = !ClaimUtils.isBypass(player);
                    ClaimUtils.setBypass(player, newState);
                    sendSuccess(player, newState ? "admin_bypass_on" : "admin_bypass_off");
                }
            }
        } catch (Exception e) {
            sendError(player, "admin_error", "%error%", e.getMessage());
        }
    }

    // Verwaltet die Claim-Blöcke eines Spielers; der Name wird asynchron aufgelöst
    private void blocks(Player player, String[] args) {
        // Example: /claim admin claimblocks add Steve 500 gives args [admin, claimblocks, add,
        // Steve, 500]. type is then "add", the target is args[3] and amount is 500.
        if (args.length < 4) { sendUsage(player, "admin claimblocks <check|add|remove|set|reset> <spieler> [menge]"); return; }

        final String type = args[2].toLowerCase();
        // amount is parsed before the async step, so a non-numeric value is caught by the handler
        // in execute. A missing amount becomes 0, which add and remove reject as an error.
        final int amount = args.length > 4 ? Integer.parseInt(args[4]) : 0;

        CompletableFuture.runAsync(() -> {
            final OfflinePlayer target = Bukkit.getOfflinePlayer(args[3]);

            // Alles Folgende läuft über den Scheduler des ausführenden Admins
            player.getScheduler().run(plugin, completeTask -> {
                // current is read once and used by check, set and reset. add and remove do not use
                // it.
                int current = plugin.getPlayerManager().getBlocks(target.getUniqueId());

                String name = target.getName() != null ? target.getName() : args[3];

                switch (type) {
                    case "check" -> sendMsg(player, "admin_blocks_check", "%player%", name, "%amount%", String.valueOf(current));
                    case "add" -> {
                        if (amount == 0) { sendError(player, "admin_blocks_add_error"); return; }
                        plugin.getPlayerManager().addBlocks(target.getUniqueId(), amount);
                    }
                    case "remove" -> {
                        if (amount == 0) { sendError(player, "admin_blocks_remove_error"); return; }
                        plugin.getPlayerManager().removeBlocks(target.getUniqueId(), amount);
                    }
                    case "set" -> {
                        // set needs the amount to be typed, because the default of 0 would
                        // otherwise be a valid target value. Setting the value the player already
                        // has is refused.
                        if (args.length < 5) { sendUsage(player, "admin claimblocks set <spieler> <menge>"); return; }
                        if (current == amount) { sendError(player, "admin_blocks_already", "%amount%", String.valueOf(amount)); return; }
                        plugin.getPlayerManager().setBlocks(target.getUniqueId(), amount);
                    }
                    case "reset" -> {
                        // reset uses claims.starting_blocks, with 1000 as the fallback, and
                        // refuses when the player already has exactly that many.
                        int def = plugin.getConfig().getInt("claims.starting_blocks", 1000);
                        if (current == def) { sendError(player, "admin_blocks_default", "%amount%", String.valueOf(def)); return; }
                        plugin.getPlayerManager().setBlocks(target.getUniqueId(), def);
                    }
                    // An unknown type returns here, so the success message below is not sent.
                    default -> { sendUsage(player, "admin claimblocks <check|add|remove|set|reset> <spieler> [menge]"); return; }
                }

                // check has already sent its own message, so only the types that change blocks
                // confirm with admin_blocks_updated.
                if (!type.equals("check")) {
                    sendSuccess(player, "admin_blocks_updated", "%player%", name);
                }
            }, null);
        });
    }

    @Override
    public List<String> tabComplete(Player player, String[] args) {
        // Positions follow the raw args. Index 1 is the subaction. Index 2 is the claimblocks
        // type, or the player for list and deleteall. Index 3 is the player for transfer and
        // claimblocks. The claim ID position of transfer gets no suggestions.
        if (args.length == 2) {
            return Stream.of("tp", "claimblocks", "transfer", "list", "deleteall", "findabandoned", "bypass")
                    .filter(s -> s.startsWith(args[1].toLowerCase()))
                    .toList();
        }
        if (args.length == 3) {
            String action = args[1].toLowerCase();
            if (action.equals("claimblocks")) {
                return Stream.of("check", "add", "remove", "set", "reset")
                        .filter(s -> s.startsWith(args[2].toLowerCase()))
                        .toList();
            }
            if (action.equals("list") || action.equals("deleteall")) {
                return getOnlinePlayers(args[2]);
            }
        }
        if (args.length == 4) {
            String action = args[1].toLowerCase();
            if (action.equals("transfer") || action.equals("claimblocks")) {
                return getOnlinePlayers(args[3]);
            }
        }
        return Collections.emptyList();
    }

    private List<String> getOnlinePlayers(String input) {
        // The prefix match is case-insensitive on both sides and covers online players only,
        // although the commands themselves accept any name.
        String search = input.toLowerCase();
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(search))
                .toList();
    }
}
