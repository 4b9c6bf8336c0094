/*
 * Handles the claim "info" subcommand, which shows a detailed summary of the claim at the player's
 * location. The claim is found on the calling thread. Owner name, member, trusted and banned
 * lists, description and the owner's block balance are gathered in a CompletableFuture on the
 * common pool. The formatted message is then sent from the player's own scheduler through sendMsg
 * with placeholder name/value pairs.
 */
package de.obdalio.plugins.WildClaiming.commands;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;

public class ClaimInfo implements ClaimSubCommand {

    private final Main plugin;

    @Override
    public Main getPlugin() {
        return plugin;
    }

    public ClaimInfo(Main plugin) { this.plugin = plugin; }

    @Override
    public String getName() {
        return "info";
    }

    @Override
    public String getDescription() {
        return "Zeigt detaillierte Claim-Infos";
    }

    @Override
    public String getPermission() {
        return "claimsystem.command.info";
    }

    @Override
    public void execute(Player p, String[] args) {
        Claim c = plugin.getClaimManager().getClaimAt(p.getLocation());

        if (c == null) {
            sendError(p, "not_in_claim");
            return;
        }

        // Name lookups and list formatting run off the calling thread; the claim object captured
        // here is read from that background task.
        CompletableFuture.runAsync(() -> {
            String ownerName = ClaimUtils.getPlayerName(c.getOwner());
            String members = ClaimUtils.formatUUIDList(c.getMembers());
            String trusted = ClaimUtils.formatUUIDList(c.getTrusted());
            String banned = ClaimUtils.formatUUIDList(c.getBannedPlayers());

            // An empty description is replaced by the messages config entry
            // placeholder.no_description, falling back to "Keine" if that key is missing.
            String description = c.getDescription().isEmpty()
                    ? plugin.getConfigManager().getMessagesConfig().getString("placeholder.no_description", "Keine")
                    : c.getDescription();
            int ownerBlocks = plugin.getPlayerManager().getBlocks(c.getOwner());

            // Running the send on the player's entity scheduler returns to a thread that owns the
            // player. The null retired callback means nothing runs if the player is gone before
            // the task executes.
            p.getScheduler().run(plugin, task ->
                            sendMsg(p, "info_format",
                                    "%id%", String.valueOf(c.getId()),
                                    "%owner%", ownerName,
                                    "%world%", c.getWorldName(),
                                    "%description%", description,
                                    "%created%", ClaimUtils.formatDate(c.getCreatedMillis()),
                                    "%width%", String.valueOf(c.getWidth()),
                                    "%length%", String.valueOf(c.getLength()),
                                    "%area%", String.valueOf(c.getArea()),
                                    "%members%", members,
                                    "%trusted%", trusted,
                                    "%banned%", banned,
                                    "%flags_count%", String.valueOf(c.getFlags().size()),
                                    "%owner_blocks%", String.valueOf(ownerBlocks),
                                    "%min_pos%", c.getMinX() + ", " + c.getMinZ(),
                                    "%max_pos%", c.getMaxX() + ", " + c.getMaxZ()
                            )
                    , null);
        });
    }

    @Override
    public List<String> tabComplete(Player p, String[] args) {
        return Collections.emptyList();
    }
}
