// The stand-in host (not Paper): reads plugin.yml, enables the plug-in in <folder>/plugins/<name>,
// keeps the players, the flat world and a tick clock, and turns what players do into the events a
// real server fires, obeying their outcome.
package standin;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Animals;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.entity.Villager;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server {
    private static volatile StandInServer current;

    private final File folder;
    private final PrintStream echo;
    private final World world = new World("world", NamespacedKey.minecraft("overworld"));
    private final PluginManager pluginManager = new PluginManager();
    private final AsyncScheduler asyncScheduler = new AsyncScheduler(this);
    private final RegionScheduler regionScheduler = new RegionScheduler(this);
    private final List<Player> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, Profile> profiles = new ConcurrentHashMap<>();
    private final Map<String, BasicCommand> commands = new ConcurrentHashMap<>();
    private final List<PlaceholderExpansion> expansions = new CopyOnWriteArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private JavaPlugin plugin;

    private final PriorityQueue<Task> queue = new PriorityQueue<>(Comparator.comparingLong((Task t) -> t.due).thenComparingLong(t -> t.seq));
    private final AtomicLong seq = new AtomicLong(), activity = new AtomicLong();
    private final AtomicInteger pending = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-async"); t.setDaemon(true); return t; });
    private volatile long tick;
    private int depth;

    /** A player the server has seen, remembered across restarts in players.tsv. */
    private final class Profile implements OfflinePlayer {
        final UUID id; final String name; final long first; volatile long last;

        Profile(UUID id, String name, long first, long last) { this.id = id; this.name = name; this.first = first; this.last = last; }

        @Override public String getName() { return name; }
        @Override public UUID getUniqueId() { return id; }
        @Override public boolean isOnline() { return getPlayer() != null; }
        @Override public Player getPlayer() { return StandInServer.this.getPlayer(id); }
        @Override public boolean hasPlayedBefore() { return first > 0; }
        @Override public long getLastPlayed() { return last; }
    }

    public final class Task implements ScheduledTask {
        final Consumer<ScheduledTask> body; final boolean async; final Player owner; final Runnable retired;
        final long period, seq; long due; volatile boolean cancelled;

        Task(Consumer<ScheduledTask> body, long due, long period, boolean async, Player owner, Runnable retired) {
            this.body = body; this.due = due; this.period = period; this.async = async; this.owner = owner; this.retired = retired;
            this.seq = StandInServer.this.seq.incrementAndGet();
        }

        @Override public void cancel() { cancelled = true; }
    }

    private StandInServer(File folder, PrintStream echo) { this.folder = folder; this.echo = echo; }

    public static StandInServer get() { return current; }

    /** Starts a server in folder (plugins/ and players.tsv live there) and enables the plug-in of plugin.yml. */
    public static StandInServer start(File folder, PrintStream echo) {
        StandInServer s = new StandInServer(folder, echo);
        current = s;
        Bukkit.setServer(s);
        s.loadProfiles();
        s.act(s::enable);
        return s;
    }

    @SuppressWarnings("unchecked")
    private void enable() {
        Map<String, Object> desc;
        try (Reader r = new InputStreamReader(StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            desc = YamlConfiguration.load(r);
            String name = String.valueOf(desc.get("name"));
            if (desc.get("permissions") instanceof Map<?, ?> perms) {
                perms.forEach((node, v) -> permissionDefaults.put(String.valueOf(node), v instanceof Map<?, ?> m ? String.valueOf(m.get("default")) : "op"));
            }
            plugin = (JavaPlugin) Class.forName(String.valueOf(desc.get("main"))).getDeclaredConstructor().newInstance();
            plugin.init(this, new File(folder, "plugins/" + name), name);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in from plugin.yml", e);
        }
        plugin.onEnable();
        plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, new ReloadableRegistrarEvent<>(new Commands()));
    }

    /** What was started runs; then, as on Paper, the plug-in is disabled and its listeners and tasks end; then the players leave and the clock stops. */
    public void stop() {
        settle();
        act(() -> {
            plugin.onDisable();
            pluginManager.unregisterAll();
            synchronized (queue) { queue.clear(); }
        });
        online.forEach(this::quit);
        saveProfiles();
        pool.shutdownNow();
    }

    public JavaPlugin getPlugin() { return plugin; }
    public World getWorld() { return world; }
    public long worldTime() { return tick % 24000; }

    // --- clock ---

    public Task schedule(Consumer<ScheduledTask> body, long delay, long period, boolean async, Player owner, Runnable retired) {
        Task t = new Task(body, tick + delay, period, async, owner, retired);
        synchronized (queue) { queue.add(t); }
        activity.incrementAndGet();
        return t;
    }

    private boolean runDue() {
        boolean ran = false;
        while (true) {
            Task t;
            synchronized (queue) {
                t = queue.peek();
                if (t == null || t.due > tick) return ran;
                queue.poll();
            }
            if (t.cancelled) continue;
            if (t.owner != null && !t.owner.isOnline()) {
                if (t.retired != null) t.retired.run();
                continue;
            }
            ran = true;
            if (t.period > 0) {
                t.due = tick + t.period;
                synchronized (queue) { queue.add(t); }
            }
            Task task = t;
            if (t.async) {
                pending.incrementAndGet();
                activity.incrementAndGet();
                pool.execute(() -> { try { safely(() -> task.body.accept(task)); } finally { pending.decrementAndGet(); } });
            } else {
                safely(() -> task.body.accept(task));
            }
        }
    }

    private static void safely(Runnable r) {
        try { r.run(); } catch (Throwable e) { e.printStackTrace(); }
    }

    /** Runs what is due now and waits until every task that work started has ended. */
    public void settle() {
        depth++;
        try { drain(); } finally { depth--; }
    }

    private void drain() {
        while (true) {
            long seen = activity.get();
            ForkJoinPool.commonPool().awaitQuiescence(30, TimeUnit.SECONDS);
            while (pending.get() > 0) LockSupport.parkNanos(100_000);
            if (runDue()) continue;
            if (pending.get() == 0 && ForkJoinPool.commonPool().isQuiescent() && activity.get() == seen) return;
        }
    }

    /** Fast-forwards the clock, running each tick's tasks. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) { tick++; settle(); }
    }

    // Everything the console or a test asks for settles before it returns; what the plug-in asks
    // for while that runs does not.
    private <T> T act(Supplier<T> s) {
        depth++;
        try { return s.get(); } finally { if (--depth == 0) settle(); }
    }

    private void act(Runnable r) { act(() -> { r.run(); return null; }); }

    // --- players ---

    public static UUID offlineUuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    public Player join(String name) {
        return act(() -> {
            UUID id = offlineUuid(name);
            long now = System.currentTimeMillis();
            Profile known = profiles.get(id);
            if (known != null) known.last = now; else profiles.put(id, new Profile(id, name, now, now));
            Player p = new Player(this, name, id, new Location(world, 0.5, 64, 0.5), known != null);
            online.add(p);
            pluginManager.callEvent(new PlayerJoinEvent(p));
            return p;
        });
    }

    public void quit(Player p) {
        act(() -> {
            pluginManager.callEvent(new PlayerQuitEvent(p));
            online.remove(p);
            p.setOnline(false);
            Profile known = profiles.get(p.getUniqueId());
            if (known != null) known.last = System.currentTimeMillis();
        });
    }

    public long lastPlayed(UUID id) { Profile p = profiles.get(id); return p == null ? 0 : p.last; }

    private void loadProfiles() {
        File f = new File(folder, "players.tsv");
        if (!f.exists()) return;
        try {
            for (String line : Files.readAllLines(f.toPath())) {
                String[] c = line.split("\t");
                profiles.put(UUID.fromString(c[0]), new Profile(UUID.fromString(c[0]), c[1], Long.parseLong(c[2]), Long.parseLong(c[3])));
            }
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private void saveProfiles() {
        List<String> lines = new ArrayList<>();
        profiles.values().forEach(p -> lines.add(p.id + "\t" + p.name + "\t" + p.first + "\t" + p.last));
        try {
            folder.mkdirs();
            Files.write(new File(folder, "players.tsv").toPath(), lines);
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    public boolean permissionDefault(String node, boolean op) {
        String d = permissionDefaults.get(node);
        if (d == null) return op;
        // Only the exact lower-case strings true, false and not op are read here, and anything
        // else counts as op. Bukkit's PermissionDefault lookup ignores case and strips spaces, and
        // it also takes aliases such as notop and !op for not op; this stub would treat those
        // aliases as op.
        return switch (d) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /**
     * Returns a copy of the online players at the moment of the call, so later joins and quits do
     * not appear in it. Paper's own server returns an unmodifiable live view of its player list
     * instead.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online); }
    @Override public Player getPlayer(UUID id) { return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }
    /**
     * Matches only a whole name, ignoring case. Bukkit's getPlayer(String) also falls back to the
     * online player whose name starts with the given text, picking the closest in length. Only
     * getPlayerExact keeps to whole names, as this stub does.
     */
    @Override public Player getPlayer(String name) { return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        if (p != null) return p;
        Profile known = profiles.get(id);
        return known != null ? known : new Profile(id, null, 0, 0);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayer(name);
        if (p != null) return p;
        return profiles.values().stream().filter(k -> k.name.equalsIgnoreCase(name)).findFirst()
                .orElseGet(() -> new Profile(offlineUuid(name), name, 0, 0));
    }

    /**
     * Compares the name exactly, including case, and a null name simply gives null. Paper looks
     * worlds up by the lower-cased name, so World would still find world there, and it rejects a
     * null name with an exception.
     */
    @Override public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public AsyncScheduler getAsyncScheduler() { return asyncScheduler; }
    @Override public RegionScheduler getRegionScheduler() { return regionScheduler; }

    public void print(String line) {
        if (echo != null) synchronized (echo) { echo.println(line); }
    }

    // --- commands and placeholders ---

    public void registerCommand(String label, Collection<String> aliases, BasicCommand command) {
        commands.put(label.toLowerCase(), command);
        aliases.forEach(a -> commands.put(a.toLowerCase(), command));
    }

    public boolean dispatch(CommandSender sender, String line) {
        return act(() -> {
            String[] w = line.trim().replaceFirst("^/", "").split("\\s+");
            BasicCommand c = commands.get(w[0].toLowerCase());
            if (c == null) { sender.sendMessage(Component.text("Unknown command: " + w[0])); return false; }
            c.execute(() -> sender, Arrays.copyOfRange(w, 1, w.length));
            return true;
        });
    }

    /** Suggestions for a partly typed line; a trailing space starts a new, empty argument. */
    public Collection<String> suggest(Player p, String line) {
        String[] w = line.replaceFirst("^\\s*/", "").split(" ", -1);
        BasicCommand c = commands.get(w[0].toLowerCase());
        return c == null ? List.of() : c.suggest(() -> p, Arrays.copyOfRange(w, 1, w.length));
    }

    public boolean registerExpansion(PlaceholderExpansion e) { return expansions.add(e); }

    public String papi(Player p, String text) {
        Matcher m = Pattern.compile("%([^_%]+)_([^%]+)%").matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = expansions.stream().filter(e -> e.getIdentifier().equalsIgnoreCase(m.group(1)))
                    .map(e -> e.onRequest(p, m.group(2))).filter(v -> v != null).findFirst().orElse(m.group());
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }

    // --- what players do: the events a real server fires, and their outcome ---

    public <T extends Event> T fire(T event) { return act(() -> pluginManager.callEvent(event)); }

    /** Walks there; a cancelled move stays put. Returns whether the player moved. */
    public boolean move(Player p, Location to) {
        return act(() -> {
            if (fire(new PlayerMoveEvent(p, p.getLocation(), to)).isCancelled()) return false;
            p.setLocation(to);
            return true;
        });
    }

    public void hold(Player p, Material m) {
        act(() -> { if (!fire(new PlayerItemHeldEvent(p)).isCancelled()) p.getInventory().setItemInMainHand(new ItemStack(m)); });
    }

    /** Clicks the block with what is held; it is also the block the player looks at. Returns whether the click was cancelled. */
    public boolean click(Player p, Action action, Block b) {
        return act(() -> {
            ItemStack held = p.getInventory().getItemInMainHand();
            p.setTarget(b);
            try {
                return fire(new PlayerInteractEvent(p, action, held.getType().isAir() ? null : held, b, EquipmentSlot.HAND)).isCancelled();
            } finally {
                p.setTarget(null);
            }
        });
    }

    /** Returns whether the block was broken. */
    public boolean breakBlock(Player p, Block b) {
        return act(() -> {
            if (fire(new BlockBreakEvent(b, p)).isCancelled()) return false;
            b.setType(Material.AIR);
            return true;
        });
    }

    /** Returns whether the block was placed. */
    public boolean place(Player p, Block b, Material m) {
        return act(() -> {
            if (fire(new BlockPlaceEvent(b, p)).isCancelled()) return false;
            b.setType(m);
            return true;
        });
    }

    public Entity spawn(EntityType type, Location l) {
        Entity e = switch (type) {
            case ZOMBIE, SKELETON, CREEPER -> new Monster(type, l);
            case COW, PIG, SHEEP, CHICKEN -> new Animals(type, l);
            case VILLAGER -> new Villager(type, l);
            case ARMOR_STAND -> new ArmorStand(type, l);
            case ITEM_FRAME -> new ItemFrame(type, l);
            case PAINTING -> new Hanging(type, l);
            case MINECART -> new Vehicle(type, l);
            default -> new Entity(type, l);
        };
        world.getEntities().add(e);
        return e;
    }

    /** An entity of that type appears there and the player strikes it. Returns whether the hit was cancelled. */
    public boolean hit(Player p, EntityType type, Location l) { return hit(p, spawn(type, l)); }

    /** The player strikes the entity (another player too) where it stands. Returns whether the hit was cancelled. */
    public boolean hit(Player p, Entity target) {
        return act(() -> fire(new EntityDamageByEntityEvent(p, target, EntityDamageEvent.DamageCause.ENTITY_ATTACK)).isCancelled());
    }

    public void clickSlot(Player p, int slot, boolean right) {
        act(() -> { if (p.getOpenInventory() != null) fire(new InventoryClickEvent(p, p.getOpenInventory(), slot, right ? ClickType.RIGHT : ClickType.LEFT)); });
    }

    /** Presses button n (from 1) of the shown dialog; inputs not typed keep their initial text. */
    public boolean pressDialog(Player p, int n, Map<String, String> typed) {
        return act(() -> {
            Dialog d = p.getShownDialog();
            if (d == null || n < 1 || n > d.type().buttons().size()) return false;
            p.clearDialog();
            Map<String, String> texts = new LinkedHashMap<>();
            for (DialogInput i : d.base().inputs()) {
                String t = typed.getOrDefault(i.key(), i.initial());
                texts.put(i.key(), t.length() > i.maxLength() ? t.substring(0, i.maxLength()) : t);
            }
            d.type().buttons().get(n - 1).action().callback().accept(new DialogResponseView(texts), p);
            return true;
        });
    }

    public String status(Player p) {
        Location l = p.getLocation();
        int[] counts = p.takeCounts();
        return "at " + l + " yaw " + l.getYaw()
                + ", time " + (p.getPlayerTimeOffset() == 0 ? "server" : String.valueOf(p.getPlayerTime()))
                + ", weather " + (p.getPlayerWeather() == null ? "server" : p.getPlayerWeather())
                + ", biome " + world.getBiome(l.getBlockX(), l.getBlockY(), l.getBlockZ())
                + ", block changes " + counts[0] + ", particles " + counts[1] + ", chunks " + counts[2];
    }
}
