/*
 * Pushes a claim's flags out to the world and its players: applyLiveUpdate rewrites the biome over
 * the claim's area, then has applyVisuals set personal time and weather for each online player
 * standing inside the claim. Flag values are read through String.valueOf, so an unset flag becomes
 * the text "null" and counts the same as "OFF". Biome writes are split into one region-scheduler
 * task per chunk, and each task ends by resending its chunk so clients see the new biome.
 */
package de.obdalio.plugins.WildClaiming.managers;

import de.obdalio.plugins.WildClaiming.Main;
import de.obdalio.plugins.WildClaiming.data.Claim;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;

public class FlagManager {

    private final Main plugin;

    public FlagManager(Main plugin) {
        this.plugin = plugin;
    }

    public void applyLiveUpdate(Claim c) {
        applyBiome(c);
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (c.contains(p.getLocation())) {
                // The entity scheduler runs applyVisuals on the thread that owns this player; with
                // a null retired callback, nothing runs if the player is gone.
                p.getScheduler().run(plugin, task -> applyVisuals(p, c), null);
            }
        }
    }

    public void applyBiome(Claim c) {
        String biomeName = String.valueOf(c.getFlag("biome"));
        if (biomeName.equalsIgnoreCase("OFF") || biomeName.equals("null")) return;

        // Any exception while resolving the biome or queuing the chunk tasks is caught and
        // dropped, so the update ends without notice; the scheduled tasks run later and are
        // outside this catch.
        try {
            Biome biome = RegistryAccess.registryAccess()
                    .getRegistry(RegistryKey.BIOME)
                    .get(NamespacedKey.minecraft(biomeName.toLowerCase()));
            World world = Bukkit.getWorld(c.getWorldName());

            if (biome == null || world == null) return;

            // Chunks berechnen, die von der Region betroffen sind
            int minCx = c.getMinX() >> 4;
            // The right shift floors negative coordinates too, e.g. minX -1 >> 4 = -1 and maxX 31
            // >> 4 = 1, so chunks -1 through 1 are covered.
            int maxCx = c.getMaxX() >> 4;
            int minCz = c.getMinZ() >> 4;
            int maxCz = c.getMaxZ() >> 4;

            for (int cx = minCx; cx <= maxCx; cx++) {
                for (int cz = minCz; cz <= maxCz; cz++) {
                    final int finalCx = cx;
                    final int finalCz = cz;

                    // Nutzung des Region-Schedulers für korrekte Folia-Unterstützung bei Biom-Änderungen
                    plugin.getServer().getRegionScheduler().run(plugin, world, finalCx, finalCz, task -> {
                        // Clamps the claim to this chunk's 16-block span: for chunk 1 and a claim
                        // from x 10 to 20, startX = max(10, 16) = 16 and endX = min(20, 31) = 20.
                        int startX = Math.max(c.getMinX(), finalCx << 4);
                        int endX = Math.min(c.getMaxX(), (finalCx << 4) + 15);
                        int startZ = Math.max(c.getMinZ(), finalCz << 4);
                        int endZ = Math.min(c.getMaxZ(), (finalCz << 4) + 15);

                        // Biome haben eine eigene 3D-Auflösung (4x4x4 Blöcke)
                        for (int x = startX; x <= endX; x++) {
                            for (int z = startZ; z <= endZ; z++) {
                                for (int y = world.getMinHeight(); y < world.getMaxHeight(); y += 4) {
                                    world.setBiome(x, y, z, biome);
                                }
                            }
                        }
                        // Nach der Änderung den aktuellen Chunk für Spieler aktualisieren
                        refreshChunkForPlayers(world, finalCx, finalCz);
                    });
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Sendet den Chunk samt Biomen erneut, sobald ein Spieler in der Nähe ist.
     */
    private void refreshChunkForPlayers(World world, int cx, int cz) {
        int blockX = (cx << 4) + 8;
        int blockZ = (cz << 4) + 8;

        for (Player p : world.getPlayers()) {
            if (!p.getWorld().equals(world)) continue;

            Location center = new Location(world, blockX, p.getLocation().getY(), blockZ);
            // 65536 is 256 squared, so the chunk is resent only while a player is within 256 blocks
            // horizontally; y is taken from the player, so height adds nothing. A block change
            // carries no biome, so the whole chunk goes to every player that sees it, once.
            if (p.getLocation().distanceSquared(center) < 65536) { // ~256 Blöcke Limit
                world.refreshChunk(cx, cz);
                return;
            }
        }
    }

    public void applyVisuals(Player p, Claim c) {
        String timeFlag = String.valueOf(c.getFlag("player_time"));
        if (timeFlag.equalsIgnoreCase("OFF") || timeFlag.equals("null")) {
            if (p.getPlayerTimeOffset() != 0) p.resetPlayerTime();
        } else {
            long targetTime = switch(timeFlag.toUpperCase()) {
                case "DAY" -> 1000; case "NOON" -> 6000; case "NIGHT" -> 13000; case "MIDNIGHT" -> 18000;
                // Any other text gives -1, which leaves the player's time as it is.
                default -> -1;
            };
            // The false argument fixes the time instead of offsetting it from the world clock, so
            // NIGHT stays at 13000 while world time moves on.
            if (targetTime != -1 && p.getPlayerTime() != targetTime) p.setPlayerTime(targetTime, false);
        }

        String weather = String.valueOf(c.getFlag("player_weather"));
        if (weather.equalsIgnoreCase("OFF") || weather.equals("null")) {
            p.resetPlayerWeather();
        } else {
            WeatherType targetType = null;
            if (weather.equalsIgnoreCase("CLEAR")) targetType = WeatherType.CLEAR;
            else if (weather.equalsIgnoreCase("RAIN") || weather.equalsIgnoreCase("DOWNFALL")) targetType = WeatherType.DOWNFALL;
            if (targetType != null && p.getPlayerWeather() != targetType) p.setPlayerWeather(targetType);
        }
    }
}
