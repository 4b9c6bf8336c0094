// Stand-in for Paper's io.papermc.paper.registry.RegistryAccess, not the real API: registries of
// enum constants, looked up by their minecraft: key.
package io.papermc.paper.registry;

import org.bukkit.Registry;

public final class RegistryAccess {
    private static final RegistryAccess INSTANCE = new RegistryAccess();

    public static RegistryAccess registryAccess() { return INSTANCE; }

    public <T> Registry<T> getRegistry(RegistryKey<T> key) {
        return k -> {
            if (!k.namespace().equals("minecraft")) return null;
            for (T c : key.type().getEnumConstants()) if (((Enum<?>) c).name().equalsIgnoreCase(k.getKey())) return c;
            return null;
        };
    }
}
