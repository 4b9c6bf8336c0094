// Stand-in for Paper's org.bukkit.Sound, not the real API.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_HAT, ENTITY_CHICKEN_EGG, ENTITY_ENDERMAN_TELEPORT, ENTITY_PLAYER_LEVELUP
}
