// Stand-in for Paper's io.papermc.paper.threadedregions.scheduler.ScheduledTask, not the real API.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
}
