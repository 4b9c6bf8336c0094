// Stand-in for Paper's org.bukkit.entity.Player, not the real API: a connected player of the
// stand-in server, who records (and the console prints) everything the plug-in sends them.
package org.bukkit.entity;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

import standin.StandInServer;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final StandInServer host;
    private final String name;
    private final boolean playedBefore;
    private final EntityScheduler scheduler;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<Location, Material> seenBlocks = new ConcurrentHashMap<>();
    private boolean online = true, op;
    private Inventory openInventory;
    private Dialog dialog;
    private Block target;
    private long timeOffset;
    private boolean timeRelative = true;
    private WeatherType weather;
    private int blockChanges, particles, chunks;

    public Player(StandInServer host, String name, UUID uuid, Location spawn, boolean playedBefore) {
        super(EntityType.PLAYER, uuid, spawn);
        this.host = host; this.name = name; this.playedBefore = playedBefore;
        this.scheduler = new EntityScheduler(host, this);
    }

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public long getLastPlayed() { return host.lastPlayed(getUniqueId()); }

    public void setOnline(boolean online) { this.online = online; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public void grant(String node) { permissions.put(node, true); }
    public void deny(String node) { permissions.put(node, false); }

    @Override
    public boolean hasPermission(String node) { return permissions.getOrDefault(node, host.permissionDefault(node, op)); }

    public EntityScheduler getScheduler() { return scheduler; }
    public PlayerInventory getInventory() { return inventory; }
    public boolean performCommand(String line) { return host.dispatch(this, line); }

    // --- what the player receives ---

    public List<String> received() { return received; }

    public void receive(String kind, String text) {
        String line = "[" + name + (kind.isEmpty() ? "" : " " + kind) + "] " + text;
        received.add(line);
        host.print(line);
    }

    private static String plain(Component c) { return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c); }

    @Override public void sendMessage(Component message) { receive("", plain(message)); }
    @Override public void sendActionBar(Component message) { receive("actionbar", plain(message)); }
    @Override public void showTitle(Title title) { receive("title", plain(title.title()) + " | " + plain(title.subtitle())); }

    @Override
    public void showDialog(DialogLike d) {
        dialog = (Dialog) d;
        receive("dialog", plain(dialog.base().title()));
        dialog.base().body().forEach(b -> receive("dialog", "  " + plain(b.contents())));
        dialog.base().inputs().forEach(i -> receive("dialog", "  input " + i.key() + " [" + i.initial() + "]"));
        for (int i = 0; i < dialog.type().buttons().size(); i++) receive("dialog", "  " + (i + 1) + ") " + plain(dialog.type().buttons().get(i).label()));
    }

    public Dialog getShownDialog() { return dialog; }
    public void clearDialog() { dialog = null; }

    /**
     * Does nothing and records nothing, unlike Paper, which plays the sound to the player's
     * client.
     */
    public void playSound(Location l, Sound s, float volume, float pitch) {}

    public void openInventory(Inventory inv) {
        openInventory = inv;
        receive("menu", plain(inv.title()));
        for (int i = 0; i < inv.getSize(); i++) {
            var item = inv.getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;
            String n = item.hasItemMeta() && item.getItemMeta().displayName() != null ? plain(item.getItemMeta().displayName()) : item.getType().name();
            // Border panes carry an empty name and are left out.
            if (!n.isEmpty()) receive("menu", "  " + i + ": " + n);
        }
    }

    public void closeInventory() { openInventory = null; }
    /**
     * Returns the last inventory passed to openInventory, or null after closeInventory, whereas
     * Bukkit returns an InventoryView and never null.
     */
    public Inventory getOpenInventory() { return openInventory; }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Location to) { return teleport(to, PlayerTeleportEvent.TeleportCause.PLUGIN); }

    public CompletableFuture<Boolean> teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        PlayerTeleportEvent e = new PlayerTeleportEvent(this, getLocation(), to, cause);
        host.getPluginManager().callEvent(e);
        if (e.isCancelled()) return CompletableFuture.completedFuture(false);
        location = e.getTo().clone();
        receive("teleport", location.toString());
        return CompletableFuture.completedFuture(true);
    }

    public void setLocation(Location l) { location = l.clone(); }

    /**
     * The range is ignored and the block last given to setTarget comes back, whereas Paper traces
     * the player's line of sight up to that range.
     */
    public Block getTargetBlockExact(int range) { return target; }
    public void setTarget(Block b) { target = b; }

    public void sendBlockChange(Location l, BlockData data) {
        seenBlocks.put(new Location(l.getWorld(), l.getBlockX(), l.getBlockY(), l.getBlockZ()), data.getMaterial());
        blockChanges++;
    }

    /** The block this player was last sent at that position, or null. */
    public Material seenBlock(Location l) { return seenBlocks.get(new Location(l.getWorld(), l.getBlockX(), l.getBlockY(), l.getBlockZ())); }

    /**
     * Both overloads only count the call toward takeCounts and ignore every argument, whereas
     * Paper sends the particles to the player.
     */
    public <T> void spawnParticle(Particle p, double x, double y, double z, int count, T data) { particles++; }
    public <T> void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, T data) { particles++; }

    public void chunkSent() { chunks++; }

    /** Block changes, particles and chunks sent since the last call. */
    public int[] takeCounts() {
        int[] r = {blockChanges, particles, chunks};
        blockChanges = 0; particles = 0; chunks = 0;
        return r;
    }

    public void setPlayerTime(long time, boolean relative) { timeOffset = time; timeRelative = relative; }
    public long getPlayerTime() { return timeRelative ? host.worldTime() + timeOffset : timeOffset; }
    public long getPlayerTimeOffset() { return timeOffset; }
    public void resetPlayerTime() { timeOffset = 0; timeRelative = true; }
    public void setPlayerWeather(WeatherType w) { weather = w; }
    public WeatherType getPlayerWeather() { return weather; }
    public void resetPlayerWeather() { weather = null; }
}
