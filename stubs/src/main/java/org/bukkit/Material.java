// Stand-in for Paper's org.bukkit.Material, not the real API: the materials the plug-in, its
// bundled files and the flat stand-in world use.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, FARMLAND, WHEAT, OAK_LOG, OAK_LEAVES, OAK_PLANKS, OAK_SAPLING, SAND, GRAVEL,
    WATER, LAVA, ICE, SNOW, FIRE, TNT, BRAIN_CORAL, COPPER_BLOCK, GLOWSTONE, GOLD_BLOCK, REDSTONE_BLOCK,
    DIAMOND_BLOCK, EMERALD_BLOCK, CHEST, BARREL, FURNACE, HOPPER, BEACON, OAK_DOOR, IRON_DOOR, OAK_TRAPDOOR,
    OAK_FENCE_GATE, STONE_BUTTON, LEVER, STONE_PRESSURE_PLATE, LECTERN, STRING, TRIPWIRE, TRIPWIRE_HOOK,
    RED_BED, BELL, REPEATER, COMPARATOR, DRAGON_EGG, RESPAWN_ANCHOR, LIGHTNING_ROD, OAK_SIGN, PISTON,
    GOLDEN_SHOVEL, BONE_MEAL, ZOMBIE_SPAWN_EGG, ENDER_PEARL, CHORUS_FRUIT, WATER_BUCKET, BUCKET, PAPER, MAP,
    PLAYER_HEAD, GRAY_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, BARRIER, BOOK,
    WRITABLE_BOOK, COMPASS, ENDER_EYE, NAME_TAG, CLOCK, FEATHER, IRON_SWORD, BOW, GRAY_DYE, LEAD, MINECART,
    ITEM_FRAME, ARMOR_STAND, EGG, TRIDENT, SNOWBALL, BLUE_ICE, FLINT_AND_STEEL, EMERALD, GOLD_INGOT, SUNFLOWER,
    WHEAT_SEEDS, IRON_BARS, SPYGLASS, ARROW, EXPERIENCE_BOTTLE, OAK_BOAT, ZOMBIE_HEAD, SHIELD, FILLED_MAP;

    public boolean isAir() { return this == AIR; }

    public BlockData createBlockData() { return new BlockData(this); }

    public static Material matchMaterial(String name) {
        // A null name gives null here; Bukkit's matchMaterial rejects null with an
        // IllegalArgumentException.
        if (name == null) return null;
        String n = name.trim().toUpperCase().replace("MINECRAFT:", "").replace(' ', '_');
        for (Material m : values()) if (m.name().equals(n)) return m;
        return null;
    }
}
