/*
 * Turns clicks in the claim menus into actions: handleAction reads the claim id, flag name, page
 * and user id stored in the clicked item's persistent data, then either steps a flag or dispatches
 * on the action string to open a menu, change membership, hand out a shovel, delete a claim or
 * start a teleport. Flag stepping follows each flag's type from the flags config in
 * handleFlagClick, and teleports end in executeFinalTeleport after an optional countdown. Text
 * edits go to the DialogManager built here.
 */
package de.obdalio.plugins.WildClaiming.managers;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;
import de.obdalio.plugins.WildClaiming.menus.base.BaseMenu;
import de.obdalio.plugins.WildClaiming.menus.impl.AbandonedMenu;
import de.obdalio.plugins.WildClaiming.menus.impl.BanMenu;
import de.obdalio.plugins.WildClaiming.menus.impl.ClaimListMenu;
import de.obdalio.plugins.WildClaiming.menus.impl.DashboardMenu;
import de.obdalio.plugins.WildClaiming.menus.impl.FlagMenu;
import de.obdalio.plugins.WildClaiming.menus.impl.MainMenu;
import de.obdalio.plugins.WildClaiming.menus.impl.MemberMenu;
import de.obdalio.plugins.WildClaiming.menus.impl.TrustedMenu;
import de.obdalio.plugins.WildClaiming.menus.listener.MenuListener;
import de.obdalio.plugins.WildClaiming.utils.ClaimUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class MenuManager implements Listener {

    private final Main plugin;
    /**
     * Per-player time in epoch milliseconds of the last shovel hand-out, checked by get_shovel
     * against a five-minute window (300000 ms).
     */
    private final Map<UUID, Long> shovelCooldown = new ConcurrentHashMap<>();
    private final DialogManager dialogManager;

    public MenuManager(Main plugin) {
        this.plugin = plugin;
        this.dialogManager = new DialogManager(plugin);
        Bukkit.getPluginManager().registerEvents(new MenuListener(plugin), plugin);
    }

    public void handleAction(Player p, String action, ItemStack item, BaseMenu menu, ClickType click) {
        if (item == null || !item.hasItemMeta()) return;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();

        String data = pdc.get(menu.getDataKey(), PersistentDataType.STRING);
        String flag = pdc.get(menu.getFlagKey(), PersistentDataType.STRING);
        int page = pdc.getOrDefault(menu.getPageKey(), PersistentDataType.INTEGER, 0);

        Claim c = null;
        if (data != null) {
            // A missing or non-numeric id leaves c null, and every action that needs a claim then
            // does nothing.
            try { c = plugin.getClaimManager().getClaim(Integer.parseInt(data)); } catch (Exception ignored) {}
        }

        // Flag items are handled before the action string: right click resets the flag to null,
        // any other click steps it; a flag the player has no permission for (shown locked) stays.
        if (flag != null && c != null) {
            if (!ClaimUtils.hasFlagPermission(p, flag)) return;
            if (click == ClickType.RIGHT) {
                plugin.getClaimManager().updateFlag(c, flag, null);
                new FlagMenu(plugin, p, c, page).open();
            } else {
                handleFlagClick(p, c, flag, page);
            }
            return;
        }

        // Only the part before the first colon picks the action; the other parts are not read in
        // this method.
        String[] args = action.split(":");
        switch (args[0]) {
            case "open_main" -> new MainMenu(plugin, p).open();
            case "open_list" -> new ClaimListMenu(plugin, p, page).open();
            // Only the owner or a holder of claimsystem.admin opens the dashboard; anyone else's
            // click does nothing.
            case "open_dashboard" -> { if (c != null && (c.getOwner().equals(p.getUniqueId()) || p.hasPermission("claimsystem.admin"))) new DashboardMenu(plugin, p, c).open(); }
            case "open_flags" -> { if (c != null) new FlagMenu(plugin, p, c, page).open(); }
            case "open_members" -> { if (c != null) new MemberMenu(plugin, p, c, page).open(); }
            case "open_trusted" -> { if (c != null) new TrustedMenu(plugin, p, c, page).open(); }
            case "open_bans" -> {
                if (c != null) {
                    if (click == ClickType.RIGHT) {
                        // Right click toggles player_no_enter; a missing or non-Boolean value
                        // counts as false, so the first toggle sets it true.
                        boolean current = c.getFlag("player_no_enter") instanceof Boolean b && b;
                        plugin.getClaimManager().updateFlag(c, "player_no_enter", !current);
                        new DashboardMenu(plugin, p, c).open();
                    } else {
                        new BanMenu(plugin, p, c, page).open();
                    }
                }
            }
            case "teleport" -> {
                if (c == null) return; // Claim existiert nicht mehr

                p.closeInventory();
                final Claim finalClaim = c;

                if (p.hasPermission("claimsystem.teleport.bypass")) {
                    executeFinalTeleport(p, c);
                    return;
                }

                Location startLoc = p.getLocation().clone();
                AtomicInteger seconds = new AtomicInteger(3);

                FileConfiguration msgCfg = plugin.getConfigManager().getMessagesConfig();
                p.sendMessage(ClaimUtils.color(msgCfg.getString("teleport_start", "<gray>Teleportation in <gold>3 Sek<gray>...")));

                // First run after 20 ticks, then every 20: seconds goes 3 to 2 to 1 with an action
                // bar and tick sound each time, and the third run reaches 0 and schedules the
                // teleport, about three seconds after the start.
                p.getScheduler().runAtFixedRate(plugin, task -> {
                    // More than 0.5 blocks of movement (0.25 is 0.5 squared) cancels; turning the
                    // head alone does not, since only positions are compared.
                    if (p.getLocation().distanceSquared(startLoc) > 0.25) {
                        p.sendMessage(ClaimUtils.color(msgCfg.getString("teleport_cancelled", "<red>Teleportation abgebrochen! Du hast dich bewegt.")));
                        task.cancel();
                        return;
                    }

                    int rem = seconds.decrementAndGet();
                    if (rem > 0) {
                        String ab = msgCfg.getString("teleport_actionbar", "<gray>Teleport in: <gold>%seconds%s").replace("%seconds%", String.valueOf(rem));
                        p.sendActionBar(ClaimUtils.color(ab));
                        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 1.0f);
                    } else {
                        p.getScheduler().run(plugin, t -> executeFinalTeleport(p, finalClaim), null);
                        task.cancel();
                    }
                }, null, 20L, 20L);
            }
            case "execute_create" -> { p.closeInventory(); p.performCommand("claim create"); }
            case "get_shovel" -> {
                long now = System.currentTimeMillis();
                long last = shovelCooldown.getOrDefault(p.getUniqueId(), 0L);
                if (now - last < 300000) { p.sendActionBar(Component.text("Bitte warte einen Moment!", NamedTextColor.RED)); return; }
                shovelCooldown.put(p.getUniqueId(), now);
                // A full inventory takes no shovel, so the cooldown goes back to what it was.
                if (!p.getInventory().addItem(new ItemStack(Material.GOLDEN_SHOVEL)).isEmpty()) shovelCooldown.put(p.getUniqueId(), last);
                new MainMenu(plugin, p).open();
            }
            // Each remove case first drops the user from the claim in memory, then writes the
            // change to the database and reopens the same list page; an item without a user id
            // does nothing.
            case "remove_member" -> { if (c == null) return; String uuidStr = pdc.get(menu.getUserKey(), PersistentDataType.STRING); if (uuidStr != null) { c.removeMember(UUID.fromString(uuidStr)); plugin.getClaimManager().updateTrustInDatabase(c.getId(), UUID.fromString(uuidStr), "MEMBER", true); new MemberMenu(plugin, p, c, page).open(); } }
            case "remove_trusted" -> { if (c == null) return; String uuidStr = pdc.get(menu.getUserKey(), PersistentDataType.STRING); if (uuidStr != null) { c.removeTrusted(UUID.fromString(uuidStr)); plugin.getClaimManager().updateTrustInDatabase(c.getId(), UUID.fromString(uuidStr), "TRUSTED", true); new TrustedMenu(plugin, p, c, page).open(); } }
            case "remove_ban" -> { if (c == null) return; String uuidStr = pdc.get(menu.getUserKey(), PersistentDataType.STRING); if (uuidStr != null) { c.removeBanned(UUID.fromString(uuidStr)); plugin.getClaimManager().updateBannedInDatabase(c.getId(), UUID.fromString(uuidStr), true); new BanMenu(plugin, p, c, page).open(); } }
            case "open_abandoned" -> {
                // 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000.
                long threshold = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000);
                List<Claim> inactive = plugin.getClaimManager().getClaims().stream()
                        .filter(cl -> {
                            OfflinePlayer op = Bukkit.getOfflinePlayer(cl.getOwner());
                            // A last-played time of 0 means the server has no record of the owner
                            // playing, so those claims are not listed as abandoned.
                            return op.getLastPlayed() != 0 && op.getLastPlayed() < threshold;
                        }).toList();
                new AbandonedMenu(plugin, p, page, inactive).open();
            }
            // Deletes at once with no confirmation, while dashboard_delete goes through a dialog
            // first.
            case "abandoned_action" -> { if (c != null) { plugin.getClaimManager().deleteClaim(p, c); p.closeInventory(); } }
            case "edit_description" -> { if (c != null) dialogManager.openDescriptionDialog(p, c); }
            case "expand_claim" -> { if (c != null) dialogManager.openExpandDialog(p, c); }
            case "dashboard_delete" -> { if (c != null) dialogManager.openDeleteConfirmDialog(p, c); }
            case "close" -> p.closeInventory();
        }
    }

    /**
     * Targets the claim's centre column. Integer division truncates toward zero, so x from -10 to
     * 5 gives -5 / 2 = -2, not -3.
     */
    private void executeFinalTeleport(Player p, Claim c) {
        World targetWorld = Bukkit.getWorld(c.getWorldName());
        if (targetWorld == null) return;

        int centerX = (c.getMinX() + c.getMaxX()) / 2;
        int centerZ = (c.getMinZ() + c.getMaxZ()) / 2;

        // Nutzung moderner Paper-API für asynchrone Chunk-Ladung
        targetWorld.getChunkAtAsync(centerX >> 4, centerZ >> 4).thenAccept(chunk -> {
            // Erst nach dem asynchronen Laden die Oberflächen-Koordinate ermitteln
            int safeY = targetWorld.getHighestBlockYAt(centerX, centerZ, HeightMap.MOTION_BLOCKING_NO_LEAVES);
            // A surface at or below the world's bottom is treated as having no usable ground, and
            // a fixed height of 100 is used instead.
            if (safeY <= targetWorld.getMinHeight()) safeY = 100;

            // The 0.5 offsets centre the player on the block, and the extra 1 puts their feet on
            // top of the surface block.
            Location targetLoc = new Location(targetWorld, centerX + 0.5, safeY + 1.0, centerZ + 0.5);

            // The chunk-load callback hands the teleport back to the player's own scheduler; the
            // message and sound follow only a successful teleport.
            p.getScheduler().run(plugin, task -> p.teleportAsync(targetLoc).thenAccept(success -> {
                if (success) {
                    FileConfiguration msgCfg = plugin.getConfigManager().getMessagesConfig();
                    p.sendMessage(ClaimUtils.color(msgCfg.getString("teleport_success", "<green>Teleportation erfolgreich!")));
                    p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                }
            }), null);
        });
    }

    /**
     * Steps a flag according to the type set under flags.<name> in the flags config, BOOLEAN when
     * none is given, and reopens the flag menu on the same page. A flag missing from the config
     * and an unknown type both do nothing, and TEXT opens a text dialog instead.
     */
    private void handleFlagClick(Player p, Claim c, String f, int pg) {
        ConfigurationSection cfg = plugin.getConfigManager().getFlagsConfig().getConfigurationSection("flags." + f);
        if (cfg == null) return;
        String type = cfg.getString("type", "BOOLEAN");
        Object val = c.getFlag(f);

        switch (type.toUpperCase()) {
            case "BOOLEAN" -> {
                boolean b = val instanceof Boolean on && on;
                plugin.getClaimManager().updateFlag(c, f, !b);
                new FlagMenu(plugin, p, c, pg).open();
            }
            case "ROLE" -> {
                List<String> r = List.of("EVERYONE", "ADDED", "TRUSTED", "ONLY_OWNER");
                // An unset or unlisted value has index -1 and wraps to EVERYONE; ONLY_OWNER (3)
                // goes to (3 + 1) % 4 = 0, EVERYONE again.
                int next = (r.indexOf(String.valueOf(val).toUpperCase()) + 1) % r.size();
                plugin.getClaimManager().updateFlag(c, f, r.get(next));
                new FlagMenu(plugin, p, c, pg).open();
            }
            case "CYCLE" -> {
                List<String> v = cfg.getStringList("values");
                if (!v.isEmpty()) {
                    // Same wrap-around over the configured values, matched case-sensitively; an
                    // empty list leaves the flag as it is but still reopens the menu.
                    int next = (v.indexOf(String.valueOf(val)) + 1) % v.size();
                    plugin.getClaimManager().updateFlag(c, f, v.get(next));
                }
                new FlagMenu(plugin, p, c, pg).open();
            }
            case "TEXT" -> dialogManager.openFlagTextDialog(p, c, f, pg);
        }
    }

    /**
     * Booleans become on or off, and any other value its lowercased text (null becomes "null");
     * that key is looked up under states.<key>, falling back to the key itself. The label is green
     * for on, everyone or any translation containing "aktiv", and red otherwise.
     */
    public String getTranslatedState(Object v) {
        String key = (v instanceof Boolean b) ? (b ? "on" : "off") : String.valueOf(v).toLowerCase();
        String t = plugin.getConfigManager().getFlagsConfig().getString("states." + key);
        if (t == null) t = key;
        String color = (key.equals("on") || key.equals("everyone") || t.toLowerCase().contains("aktiv")) ? "<green>" : "<red>";
        return color + t;
    }

    public Map<UUID, Long> getShovelCooldown() { return shovelCooldown; }
    public DialogManager getDialogManager() { return dialogManager; }
}
