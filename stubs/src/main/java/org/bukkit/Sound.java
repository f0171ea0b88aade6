package org.bukkit;

/**
 * Stand-in for the Bukkit API's sounds: the ones the plugin's defaults name.
 */
public enum Sound {
    ENTITY_PLAYER_LEVELUP, ENTITY_FIREWORK_TWINKLE, ENTITY_WOLF_DEATH
}
