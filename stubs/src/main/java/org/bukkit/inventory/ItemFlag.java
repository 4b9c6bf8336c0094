// Stand-in for Paper's org.bukkit.inventory.ItemFlag, not the real API.
package org.bukkit.inventory;

/**
 * Paper defines more flags.
 */
public enum ItemFlag { HIDE_ATTRIBUTES, HIDE_ENCHANTS }
