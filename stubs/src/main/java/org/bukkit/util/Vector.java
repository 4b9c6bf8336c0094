// Stand-in for Paper's org.bukkit.util.Vector, not the real API.
package org.bukkit.util;

public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector subtract(Vector o) { x -= o.x; y -= o.y; z -= o.z; return this; }
    public Vector multiply(double f) { x *= f; y *= f; z *= f; return this; }
    public Vector setY(double y) { this.y = y; return this; }

    public Vector normalize() {
        double l = Math.sqrt(x * x + y * y + z * z);
        x /= l; y /= l; z /= l;
        return this;
    }

    /**
     * Two decimals separated by spaces; Paper prints full values joined by commas.
     */
    @Override
    public String toString() { return String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", x, y, z); }
}
