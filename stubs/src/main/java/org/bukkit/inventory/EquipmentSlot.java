// Stand-in for Paper's org.bukkit.inventory.EquipmentSlot, not the real API.
package org.bukkit.inventory;

/**
 * Paper also has the armour slots.
 */
public enum EquipmentSlot { HAND, OFF_HAND }
