package org.bukkit.event.block;

/**
 * Stand-in for the Bukkit API's interaction kinds: the console's click is a right click.
 */
public enum Action {
    /**
     * Bukkit defines five kinds.
     */
    RIGHT_CLICK_BLOCK
}
