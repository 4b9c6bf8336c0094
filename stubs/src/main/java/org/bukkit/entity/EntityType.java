// Stand-in for Paper's org.bukkit.entity.EntityType, not the real API.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, CREEPER, COW, PIG, SHEEP, CHICKEN, VILLAGER, ARMOR_STAND, ITEM_FRAME, PAINTING,
    COPPER_GOLEM, ARROW, ENDER_PEARL, TRIDENT, WIND_CHARGE, SPLASH_POTION, EGG, ITEM, LIGHTNING_BOLT, MINECART, TNT
}
