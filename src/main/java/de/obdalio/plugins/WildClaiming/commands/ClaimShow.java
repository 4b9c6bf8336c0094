/*
 * Toggles the caller's claim particle visualization and reports the new state.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;

import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

public class ClaimShow implements ClaimSubCommand {
    private final Main plugin;

    @Override public Main getPlugin() { return plugin; }

    public ClaimShow(Main plugin) {
        this.plugin = plugin;
    }

    @Override public String getName() { return "show"; }
    @Override public String getDescription() { return "Toggled die Claim-Visualisierung"; }
    @Override public String getPermission() { return "claimsystem.command.show"; }

    @Override
    public void execute(Player p, String[] args) {
        // toggleParticles returns the state after the toggle, true meaning shown, which picks
        // between visuals_on and visuals_off.
        boolean active = plugin.getVisualizationManager().toggleParticles(p);
        sendSuccess(p, active ? "visuals_on" : "visuals_off");
    }

    @Override
    public List<String> tabComplete(Player p, String[] args) {
        return Collections.emptyList();
    }
}
