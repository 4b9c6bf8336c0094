// Stand-in for Paper's io.papermc.paper.registry.RegistryKey, not the real API.
package io.papermc.paper.registry;

import org.bukkit.block.Biome;

public record RegistryKey<T>(Class<T> type) {
    public static final RegistryKey<Biome> BIOME = new RegistryKey<>(Biome.class);
}
