// Stand-in for Paper's org.bukkit.block.data.BlockData, not the real API.
package org.bukkit.block.data;

import org.bukkit.Material;

public record BlockData(Material getMaterial) {}
