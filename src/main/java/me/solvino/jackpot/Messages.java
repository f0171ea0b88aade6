package me.solvino.jackpot;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Sends the plugin's texts with & colour codes translated, to one player or to everyone online.
 */
public class Messages {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares one
     * object.
     */
    private static Messages instance = new Messages();

    public static Messages getInstance() {
        return instance;
    }

    public void msg(Player player, String message) {
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }

    public void broadcast(String message) {
        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', message));
    }
}
