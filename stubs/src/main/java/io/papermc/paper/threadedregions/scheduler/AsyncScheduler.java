// Stand-in for Paper's io.papermc.paper.threadedregions.scheduler.AsyncScheduler, not the real API:
// tasks run on the server's pool; delays in time units become ticks of its clock.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

public class AsyncScheduler {
    private final StandInServer host;

    public AsyncScheduler(StandInServer host) { this.host = host; }

    /**
     * Rounds up to whole 50 ms ticks, so 120 ms gives 3; Paper's async scheduler counts real time.
     */
    private static long ticks(long amount, TimeUnit unit) { return (unit.toMillis(amount) + 49) / 50; }

    public ScheduledTask runNow(JavaPlugin plugin, Consumer<ScheduledTask> task) {
        return host.schedule(task, 0, 0, true, null, null);
    }

    public ScheduledTask runDelayed(JavaPlugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        return host.schedule(task, ticks(delay, unit), 0, true, null, null);
    }

    public ScheduledTask runAtFixedRate(JavaPlugin plugin, Consumer<ScheduledTask> task, long delay, long period, TimeUnit unit) {
        return host.schedule(task, ticks(delay, unit), Math.max(1, ticks(period, unit)), true, null, null);
    }
}
