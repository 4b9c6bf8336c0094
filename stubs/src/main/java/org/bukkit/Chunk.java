// Stand-in for Paper's org.bukkit.Chunk, not the real API.
package org.bukkit;

public record Chunk(World world, int x, int z) {}
