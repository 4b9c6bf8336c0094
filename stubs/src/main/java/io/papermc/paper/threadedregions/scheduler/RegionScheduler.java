// Stand-in for Paper's io.papermc.paper.threadedregions.scheduler.RegionScheduler, not the real API:
// one main thread owns every region here.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

public class RegionScheduler {
    private final StandInServer host;

    public RegionScheduler(StandInServer host) { this.host = host; }

    /**
     * The plugin, world and chunk are ignored here; on Folia the task would run on the thread that
     * owns that region.
     */
    public ScheduledTask run(JavaPlugin plugin, World world, int chunkX, int chunkZ, Consumer<ScheduledTask> task) {
        return host.schedule(task, 0, 0, false, null, null);
    }

    public ScheduledTask run(JavaPlugin plugin, Location location, Consumer<ScheduledTask> task) {
        return host.schedule(task, 0, 0, false, null, null);
    }
}
