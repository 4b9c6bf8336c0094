// Stand-in for Paper's org.bukkit.Particle, not the real API.
package org.bukkit;

public enum Particle {
    DUST;

    public record DustOptions(Color color, float size) {}
}
