// Stand-in for Paper's org.bukkit.HeightMap, not the real API.
package org.bukkit;

public enum HeightMap { MOTION_BLOCKING_NO_LEAVES }
