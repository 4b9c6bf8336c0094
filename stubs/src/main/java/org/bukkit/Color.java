// Stand-in for Paper's org.bukkit.Color, not the real API.
package org.bukkit;

public record Color(int rgb) {
    public static final Color RED = new Color(0xFF0000);

    /**
     * Bits above the low 24 are dropped here; Bukkit throws on them.
     */
    public static Color fromRGB(int rgb) { return new Color(rgb & 0xFFFFFF); }
}
