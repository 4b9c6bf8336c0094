// Stand-in for Paper's org.bukkit.block.Biome, not the real API: the vanilla biomes the stand-in
// registry knows.
package org.bukkit.block;

public enum Biome {
    PLAINS, DESERT, FOREST, TAIGA, JUNGLE, SAVANNA, SWAMP, BADLANDS, SNOWY_PLAINS, MUSHROOM_FIELDS, CHERRY_GROVE,
    OCEAN, BEACH, RIVER, DARK_FOREST, BIRCH_FOREST, MEADOW, NETHER_WASTES, THE_END
}
