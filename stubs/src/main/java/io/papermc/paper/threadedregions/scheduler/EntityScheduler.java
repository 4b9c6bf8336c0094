// Stand-in for Paper's io.papermc.paper.threadedregions.scheduler.EntityScheduler, not the real API:
// a player's tasks run on the main thread and end when the player leaves.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

public class EntityScheduler {
    private final StandInServer host;
    private final Player owner;

    public EntityScheduler(StandInServer host, Player owner) { this.host = host; this.owner = owner; }

    public ScheduledTask run(JavaPlugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return host.schedule(task, 0, 0, false, owner, retired);
    }

    public ScheduledTask runDelayed(JavaPlugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delay) {
        // Delays and periods under 1 become 1 here; Paper throws on them instead.
        return host.schedule(task, Math.max(1, delay), 0, false, owner, retired);
    }

    public ScheduledTask runAtFixedRate(JavaPlugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delay, long period) {
        return host.schedule(task, Math.max(1, delay), Math.max(1, period), false, owner, retired);
    }
}
