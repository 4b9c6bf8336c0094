// Stand-in for Paper's org.bukkit.enchantments.Enchantment, not the real API.
package org.bukkit.enchantments;

public enum Enchantment { LUCK_OF_THE_SEA }
