// Stand-in for Paper's org.bukkit.Server, not the real API: what the plug-in asks of its server.
// standin.StandInServer is the one implementation.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(UUID id);
    Player getPlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    OfflinePlayer getOfflinePlayer(String name);
    World getWorld(String name);
    PluginManager getPluginManager();
    AsyncScheduler getAsyncScheduler();
    RegionScheduler getRegionScheduler();
}
