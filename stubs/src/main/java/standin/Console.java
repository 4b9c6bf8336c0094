// The stand-in host's console (not Paper): starts StandInServer in a folder (default run/) and reads
// verbs from standard input until `stop` or the end of input, printing what players receive.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

public final class Console {
    private Console() {}

    public static void main(String[] args) throws Exception {
        Logger root = Logger.getLogger("");
        for (var h : root.getHandlers()) root.removeHandler(h);
        ConsoleHandler h = new ConsoleHandler();
        h.setFormatter(new Formatter() {
            @Override public String format(LogRecord r) { return "[" + r.getLevel() + "] " + r.getMessage() + System.lineSeparator(); }
        });
        root.addHandler(h);

        File folder = new File(args.length > 0 ? args[0] : System.getProperty("standin.folder", "run"));
        StandInServer server = StandInServer.start(folder, System.out);
        System.out.println("Stand-in server running in " + folder + ". Verbs: join quit op perm NAME /cmd tab move hold left right break place hit click dialog papi status wait stop");

        // The main thread ticks 20 times a second between console lines.
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "standin-tick"); t.setDaemon(true); return t; });
        // Each tick takes the server's lock, as each console line does, so verbs and ticks never
        // run at once.
        ticker.scheduleAtFixedRate(() -> { synchronized (server) { server.tick(1); } }, 50, 50, TimeUnit.MILLISECONDS);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            synchronized (server) {
                try { run(server, line.stripLeading()); } catch (RuntimeException e) { System.out.println("! " + e); }
            }
        }
        ticker.shutdownNow();
        synchronized (server) { server.stop(); }
        System.exit(0);
    }

    private static void run(StandInServer s, String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "join" -> s.join(w[1]);
            case "wait" -> s.tick(Long.parseLong(w[1]));
            default -> {
                // For quit, op and perm the player name is the second word; for every other verb
                // it is the first, as in "NAME move 1 2 3".
                Player p = s.getPlayer(java.util.Set.of("quit", "op", "perm").contains(w[0]) ? w[1] : w[0]);
                if (p == null) { System.out.println("! no such player online"); return; }
                player(s, p, w, line);
            }
        }
    }

    private static void player(StandInServer s, Player p, String[] w, String line) {
        switch (w[0]) {
            case "quit" -> { s.quit(p); return; }
            case "op" -> { p.setOp(true); return; }
            case "perm" -> { if (w[2].startsWith("-")) p.deny(w[2].substring(1)); else p.grant(w[2]); return; }
            default -> {}
        }
        String verb = w[1];
        if (verb.startsWith("/")) { s.dispatch(p, line.substring(line.indexOf('/'))); return; }
        String rest = line.substring(line.indexOf(verb) + verb.length()).trim();
        switch (verb) {
            case "tab" -> System.out.println("[" + p.getName() + " tab] " + s.suggest(p, line.substring(line.indexOf("tab") + 4)));
            // Pitch is always 0; yaw is the fifth number if given, else the player's current yaw.
            case "move" -> report(p, "move", s.move(p, new Location(s.getWorld(), d(w[2]), d(w[3]), d(w[4]), w.length > 5 ? (float) d(w[5]) : p.getLocation().getYaw(), 0)) ? "done" : "cancelled");
            case "hold" -> s.hold(p, Material.valueOf(w[2].toUpperCase()));
            // Here true from click means cancelled, so the outcome strings are the other way round
            // from move, break and place.
            case "left", "right" -> report(p, verb, s.click(p, verb.equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block(s, w, 2)) ? "cancelled" : "done");
            case "break" -> report(p, "break", s.breakBlock(p, block(s, w, 2)) ? "done" : "cancelled");
            case "place" -> report(p, "place", s.place(p, block(s, w, 2), Material.valueOf(w[5].toUpperCase())) ? "done" : "cancelled");
            case "hit" -> {
                Entity target = w.length == 3 ? s.getPlayer(w[2]) : s.spawn(EntityType.valueOf(w[2].toUpperCase()), new Location(s.getWorld(), d(w[3]), d(w[4]), d(w[5])));
                if (target == null) System.out.println("! no such player online"); else report(p, "hit", s.hit(p, target) ? "cancelled" : "done");
            }
            case "click" -> s.clickSlot(p, Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right"));
            case "dialog" -> {
                Map<String, String> typed = new HashMap<>();
                // Words after the button index are key=value; a word with no = maps to an empty
                // string.
                Arrays.stream(w, 3, w.length).map(kv -> kv.split("=", 2)).forEach(kv -> typed.put(kv[0], kv.length > 1 ? kv[1] : ""));
                if (!s.pressDialog(p, Integer.parseInt(w[2]), typed)) System.out.println("! no such dialog button");
            }
            case "papi" -> System.out.println("[" + p.getName() + " papi] " + s.papi(p, rest));
            case "status" -> System.out.println("[" + p.getName() + " status] " + s.status(p));
            default -> System.out.println("! unknown verb " + verb);
        }
    }

    private static void report(Player p, String what, String outcome) { System.out.println("[" + p.getName() + " " + what + "] " + outcome); }

    private static double d(String s) { return Double.parseDouble(s); }

    private static org.bukkit.block.Block block(StandInServer s, String[] w, int i) {
        return s.getWorld().getBlockAt(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }
}
