/*
 * Handles the claim "list" subcommand by opening the claim list menu for the player.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.menus.impl.ClaimListMenu;

import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

public class ClaimList implements ClaimSubCommand {

    private final Main plugin;

    @Override
    public Main getPlugin() {
        return plugin;
    }

    public ClaimList(Main plugin) { this.plugin = plugin; }

    @Override
    public String getName() {
        return "list";
    }

    @Override
    public String getDescription() {
        return "Öffnet eine Liste deiner Claims";
    }

    @Override
    public String getPermission() {
        return "claimsystem.command.list";
    }

    @Override
    public void execute(Player p, String[] args) {
        // No claim lookup or ownership check happens here, so the command works anywhere and
        // leaves what is listed to ClaimListMenu.
        new ClaimListMenu(plugin, p, 0).open();
    }

    @Override
    public List<String> tabComplete(Player p, String[] args) {
        return Collections.emptyList();
    }
}
