/*
 * Lets a player holding a golden shovel select, inspect and resize land claims by clicking blocks.
 * onInteract finds the targeted block and routes each click in a set order. A pending resize
 * session takes the next left click. A click inside an existing claim either starts a resize at a
 * corner the player owns or shows that claim's border and owner. Any other click sets selection
 * corner 1 (left) or corner 2 (right), and a claim is created once both are set. Switching items,
 * quitting or dropping the shovel clears a pending resize and any selection.
 */
package de.obdalio.plugins.WildClaiming.listeners;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.commands.ClaimCreate;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

public class ClaimToolListener implements Listener {

    private final Main plugin;
    private final ClaimCreate create;
    /**
     * Maps a player UUID to their resize in progress; while an entry exists, that player's next
     * left click places the moved corner.
     */
    private final Map<UUID, Session> resizing = new ConcurrentHashMap<>();

    /**
     * Holds the claim being resized and the corner block the player grabbed, which moveHeldCorner
     * uses to find the fixed opposite corner.
     */
    private record Session(Claim claim, Location corner) {}

    public ClaimToolListener(Main plugin) { this.plugin = plugin; this.create = new ClaimCreate(plugin); }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        // Only main-hand events pass, so one click is not handled a second time through the
        // off-hand event.
        if (e.getHand() != EquipmentSlot.HAND || e.getItem() == null || e.getItem().getType() != Material.GOLDEN_SHOVEL) return;
        // Targets by line of sight up to claims.tool_range blocks (default 50), so clicks into the
        // air still resolve to a distant block; if no solid block is in range, the method returns
        // early.
        Block b = p.getTargetBlockExact(plugin.getConfig().getInt("claims.tool_range", 50));
        if (b == null || b.getType().isAir()) return;
        Location l = b.getLocation(); UUID u = p.getUniqueId();
        boolean left = e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.LEFT_CLICK_AIR;
        boolean right = e.getAction() == Action.RIGHT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_AIR;
        if (!left && !right) return;
        // Cancelled so the shovel does not dig or till while it is used as the claim tool.
        e.setCancelled(true);

        // A pending resize takes any left click, even one inside another claim; right clicks fall
        // through to normal handling.
        if (resizing.containsKey(u) && left) { moveHeldCorner(p, l); return; }

        Claim c = plugin.getClaimManager().getClaimAt(l);
        if (c != null) {
            // Only the owner's left click exactly on a corner block starts a resize; everyone
            // else, and every right click, gets the border and owner info instead.
            if (left && c.getOwner().equals(u) && isCorner(l, c)) {
                resizing.put(u, new Session(c, l));
                plugin.getVisualizationManager().showHeldCorner(p, l);
                sendActionBar(p, "resize_start");
            } else {
                plugin.getVisualizationManager().showClaimBorder(p, c);
                // The owner name lookup runs off the main thread, and the action bar is then sent
                // back through the player's own scheduler.
                CompletableFuture.runAsync(() -> {
                    String ownerName = ClaimUtils.getPlayerName(c.getOwner());
                    String msg = plugin.getConfigManager().getMessagesConfig().getString("claiming.action_bar_info", "").replace("%owner%", ownerName);
                    p.getScheduler().run(plugin, task -> p.sendActionBar(ClaimUtils.color(msg)), null);
                });
            }
            return;
        }

        if (left) { plugin.getSelectionManager().setPos1(u, l); plugin.getVisualizationManager().showSingleCorner(p, l, 0); sendActionBar(p, "selection_pos1"); }
        else { plugin.getSelectionManager().setPos2(u, l); plugin.getVisualizationManager().showSingleCorner(p, l, 1); sendActionBar(p, "selection_pos2"); }

        // The two corners can come from separate clicks in either order; creation runs as soon as
        // the second one is set.
        if (plugin.getSelectionManager().hasBothPositions(u)) {
            create.processCreation(p, plugin.getSelectionManager().getPos1(u), plugin.getSelectionManager().getPos2(u));
            plugin.getVisualizationManager().clearAllSelections(p);
        }
    }

    private void moveHeldCorner(Player p, Location nl) {
        Session s = resizing.remove(p.getUniqueId());
        plugin.getVisualizationManager().clearAllSelections(p);
        // The corner opposite the held one stays fixed
        Claim c = s.claim; int x1 = (s.corner.getBlockX() == c.getMinX()) ? c.getMaxX() : c.getMinX();
        int z1 = (s.corner.getBlockZ() == c.getMinZ()) ? c.getMaxZ() : c.getMinZ();
        if (plugin.getClaimManager().resizeClaim(p, c, x1, z1, nl.getBlockX(), nl.getBlockZ())) sendActionBar(p, "resize_success", "%area%", String.valueOf(c.getArea()));
        plugin.getVisualizationManager().showClaimBorder(p, c);
    }

    /**
     * True only when the block lies on a min or max X edge and also on a min or max Z edge, which
     * makes it one of the four corner columns; Y is ignored.
     */
    private boolean isCorner(Location l, Claim c) { return (l.getBlockX() == c.getMinX() || l.getBlockX() == c.getMaxX()) && (l.getBlockZ() == c.getMinZ() || l.getBlockZ() == c.getMaxZ()); }

    @EventHandler public void onHeld(PlayerItemHeldEvent e) { cancel(e.getPlayer()); }
    @EventHandler public void onQuit(PlayerQuitEvent e) { cancel(e.getPlayer()); resizing.remove(e.getPlayer().getUniqueId()); }
    @EventHandler public void onDrop(PlayerDropItemEvent e) { if (e.getItemDrop().getItemStack().getType() == Material.GOLDEN_SHOVEL) cancel(e.getPlayer()); }

    private void cancel(Player p) {
        UUID id = p.getUniqueId(); boolean act = resizing.remove(id) != null;
        if (act) sendActionBar(p, "resize_cancel");
        // A resize cancel message takes precedence over selection_cleared, and act also gates
        // clearing the visuals, so nothing is cleared when neither a resize nor a selection was
        // active.
        if (plugin.getSelectionManager().hasAnyPosition(id)) { plugin.getSelectionManager().clearSelection(id); if (!act) sendActionBar(p, "selection_cleared"); act = true; }
        if (act) plugin.getVisualizationManager().clearAllSelections(p);
    }

    private void sendActionBar(Player p, String key) { sendActionBar(p, key, null, null); }
    /**
     * Missing message keys send nothing; when target is given, each occurrence of it is replaced
     * with replacement.
     */
    private void sendActionBar(Player p, String key, String target, String replacement) {
        // Keys are looked up under the claiming. section of the messages config.
        String m = plugin.getConfigManager().getMessagesConfig().getString("claiming." + key);
        if (m != null) p.sendActionBar(ClaimUtils.color(target != null ? m.replace(target, replacement) : m));
    }
}
