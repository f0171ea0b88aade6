package me.solvino.jackpot;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

/**
 * Shows a title and subtitle to one player, with & colour codes translated.
 */
public class TitleAPI {
    public static void sendTitle(Player player, int fadeIn, int stay, int fadeOut, String title, String subtitle) {
        // Bukkit takes the two texts before the three times, which are in ticks, so the arguments
        // are reordered.
        player.sendTitle(ChatColor.translateAlternateColorCodes('&', title),
                ChatColor.translateAlternateColorCodes('&', subtitle), fadeIn, stay, fadeOut);
    }
}
