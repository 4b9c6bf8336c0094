// Stand-in for Paper's org.bukkit.event.inventory.ClickType, not the real API.
package org.bukkit.event.inventory;

/**
 * Paper's ClickType has many more values.
 */
public enum ClickType { LEFT, RIGHT }
