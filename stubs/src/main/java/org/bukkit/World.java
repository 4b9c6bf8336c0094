// Stand-in for Paper's org.bukkit.World, not the real API: a flat world, solid up to y 63 and air
// above, that keeps only the blocks and biomes changed since it was made.
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class World {
    private final String name;
    private final NamespacedKey key;
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();
    private final Map<List<Integer>, Biome> biomes = new ConcurrentHashMap<>();
    private final List<Entity> entities = new java.util.concurrent.CopyOnWriteArrayList<>();

    public World(String name, NamespacedKey key) { this.name = name; this.key = key; }

    public String getName() { return name; }
    public NamespacedKey getKey() { return key; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getType(int x, int y, int z) {
        Material m = blocks.get(List.of(x, y, z));
        if (m != null) return m;
        return y < getMinHeight() || y > 63 ? Material.AIR : (y == 63 ? Material.GRASS_BLOCK : Material.STONE);
    }

    public void setType(int x, int y, int z, Material m) { blocks.put(List.of(x, y, z), m); }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y >= getMinHeight(); y--) if (!getType(x, y, z).isAir()) return y;
        return getMinHeight();
    }

    /**
     * The height map is ignored here; Paper's MOTION_BLOCKING_NO_LEAVES skips leaves.
     */
    public int getHighestBlockYAt(int x, int z, HeightMap map) { return getHighestBlockYAt(x, z); }

    // Biomes are kept per 4x4x4 cell, as in the game.
    public void setBiome(int x, int y, int z, Biome b) { biomes.put(List.of(x >> 2, y >> 2, z >> 2), b); }
    public Biome getBiome(int x, int y, int z) { return biomes.getOrDefault(List.of(x >> 2, y >> 2, z >> 2), Biome.PLAINS); }

    public CompletableFuture<Chunk> getChunkAtAsync(int cx, int cz) { return CompletableFuture.completedFuture(new Chunk(this, cx, cz)); }

    /**
     * This is the live list; Paper returns a new list each call.
     */
    public List<Entity> getEntities() { return entities; }

    /** Sends the chunk, blocks and biomes, again to every player in this world. */
    public boolean refreshChunk(int cx, int cz) {
        getPlayers().forEach(Player::chunkSent);
        return true;
    }

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).map(p -> (Player) p).toList();
    }
}
