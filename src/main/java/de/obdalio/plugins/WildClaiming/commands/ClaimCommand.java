/*
 * Serves as the root Brigadier command and maps subcommand words to ClaimSubCommand handlers. Each
 * call rejects non-players, opens the main menu when there is no argument, shows a help line for
 * unknown words, checks the handler's permission and forwards the full argument array. Suggestions
 * use the same map, filtered by prefix and permission, and hand deeper positions to the handler's
 * tabComplete. Handlers that serve several words are stored once per word, all sharing one
 * instance.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.menus.impl.MainMenu;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ClaimCommand implements BasicCommand {
    private final Main plugin;
    // Map für alle SubCommands
    private final Map<String, ClaimSubCommand> subCommands = new HashMap<>();

    public ClaimCommand(Main plugin) {
        this.plugin = plugin;


        // Tools & Management
        register(
                new ClaimCreate(plugin),
                new ClaimDelete(plugin),
                new ClaimShow(plugin),
                new ClaimReload(plugin)
        );

        // Info & Flags
        register(
                new ClaimInfo(plugin),
                new ClaimDescription(plugin),
                new ClaimFlags(plugin),
                new ClaimList(plugin)
        );

        // Block-Management
        register(
                new ClaimExpand(plugin),
                new ClaimSendBlocks(plugin),
                new ClaimGive(plugin)
        );

        // Verwaltung
        ClaimAccess access = new ClaimAccess(plugin);
        // ClaimAccess and ClaimPunish each report a single name from getName, so they are put
        // under every word they handle directly instead of going through register. The same
        // instance receives each of these words.
        for (String s : List.of("add", "unadd", "trust", "untrust")) {
            subCommands.put(s, access);
        }
        subCommands.put("admin", new ClaimAdminCommand(plugin));

        // Punishments
        ClaimPunish punish = new ClaimPunish(plugin);
        for (String s : List.of("kick", "kickall", "ban", "unban", "banall", "unbanall")) {
            subCommands.put(s, punish);
        }
    }

    /**
     * Keys are lowercased names, which match the lowercased lookups in execute and suggest. A
     * later registration under the same name replaces the earlier one in the HashMap.
     */
    private void register(ClaimSubCommand... cmds) {
        for (ClaimSubCommand cmd : cmds) {
            subCommands.put(cmd.getName().toLowerCase(), cmd);
        }
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String @NotNull [] args) {
        CommandSender sender = stack.getSender();
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MiniMessage.miniMessage().deserialize("<red>Nur Spieler können diesen Befehl nutzen."));
            return;
        }

        // Kein Argument -> GUI öffnen
        if (args.length == 0) {
            new MainMenu(plugin, player).open();
            return;
        }

        // The lookup ignores case, but args keeps its original casing when passed on, with the
        // subcommand word still at index 0.
        final String action = args[0].toLowerCase();
        final ClaimSubCommand sub = subCommands.get(action);

        // 1. Befehl nicht gefunden / Hilfe anzeigen
        if (sub == null) {
            sendHelp(player);
            return;
        }

        // 2. Berechtigungs-Prüfung
        if (!player.hasPermission(sub.getPermission())) {
            String noPerm = plugin.getConfigManager().getMessagesConfig().getString("no_permission", "<red>Keine Rechte!");
            ClaimUtils.sendFeedback(player, Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, noPerm);
            return;
        }

        // 3. Ausführung
        sub.execute(player, args);
    }

    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack stack, @NotNull String @NotNull [] args) {
        CommandSender sender = stack.getSender();
        if (!(sender instanceof Player player)) return Collections.emptyList();

        // Hauptbefehle (Level 0)
        if (args.length <= 1) {
            // With nothing typed, the input is empty and every permitted key matches. Because the
            // keys come from a HashMap, suggestions arrive in no fixed order.
            String input = args.length > 0 ? args[0].toLowerCase() : "";
            return subCommands.keySet().stream()
                    .filter(s -> s.startsWith(input)) // Nur passende Befehle anzeigen
                    .filter(s -> player.hasPermission(subCommands.get(s).getPermission())) // Nur wenn Rechte vorhanden
                    .toList();
        }

        // Unterbefehle (Level 1+) - Argumente delegieren
        ClaimSubCommand sub = subCommands.get(args[0].toLowerCase());
        // The permission is checked again here, so deeper completions are not shown to players who
        // could not run the subcommand.
        if (sub != null && player.hasPermission(sub.getPermission())) {
            return sub.tabComplete(player, args);
        }

        return Collections.emptyList();
    }

    private void sendHelp(Player player) {
        String prefix = plugin.getConfigManager().getMessagesConfig().getString("prefix", "");

        StringJoiner joiner = new StringJoiner("<gray>|");

        // distinct collapses the shared handlers to one entry under their getName, and sorting
        // gives a stable order. Example: with only add and admin permitted, the joined text is
        // <yellow>add<gray>|<yellow>admin.
        subCommands.values().stream()
                .filter(sub -> player.hasPermission(sub.getPermission()))
                .map(ClaimSubCommand::getName)
                .distinct()
                .sorted()
                .forEach(name -> joiner.add("<yellow>" + name));

        player.sendMessage(ClaimUtils.color(prefix + "<gray>Nutze: /claim <" + joiner + ">"));
    }
}
