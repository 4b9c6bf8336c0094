// Stand-in for Paper's org.bukkit.persistence.PersistentDataType, not the real API.
package org.bukkit.persistence;

public record PersistentDataType<P, C>(Class<C> complexType) {
    /**
     * Paper defines many more types.
     */
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);
}
