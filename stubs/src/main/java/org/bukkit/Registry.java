// Stand-in for Paper's org.bukkit.Registry, not the real API.
package org.bukkit;

public interface Registry<T> {
    T get(NamespacedKey key);
}
