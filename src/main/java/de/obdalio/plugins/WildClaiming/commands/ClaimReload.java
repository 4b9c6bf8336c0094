/*
 * Rereads the plugin's files through the config manager and then reports success to the caller. It
 * takes no arguments and completes none.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;

import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Subcommand that rereads every configuration, message and menu file from disk.
 */
public class ClaimReload implements ClaimSubCommand {
    private final Main plugin;

    @Override public Main getPlugin() { return plugin; }

    public ClaimReload(Main plugin) { this.plugin = plugin; }

    @Override public String getName() { return "reload"; }
    @Override public String getDescription() { return "Lädt alle Dateien neu"; }
    @Override public String getPermission() { return "claimsystem.command.reload"; }

    @Override
    public void execute(Player p, String[] args) {
        // Any words after "reload" are ignored, and the reload runs the same way with or without
        // them.
        plugin.getConfigManager().loadConfigs();
        sendSuccess(p, "reload_success");
    }

    @Override
    public List<String> tabComplete(Player p, String[] args) {
        return Collections.emptyList();
    }
}
