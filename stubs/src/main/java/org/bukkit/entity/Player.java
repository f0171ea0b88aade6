package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for an online Minecraft player. What the player is sent, hears and sees is printed as
 * one line on standard output, starting with the player's name.
 */
public class Player implements CommandSender {
    private final String name;
    private final Location location;
    private final Set<String> defaultPermissions;
    private boolean op;

    public Player(String name, Location location, Set<String> defaultPermissions) {
        this.name = name;
        this.location = location;
        this.defaultPermissions = defaultPermissions;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /**
     * An op has every permission; anyone else only those plugin.yml gives by default.
     */
    public boolean hasPermission(String permission) {
        return op || defaultPermissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(name + "> " + message);
    }

    /**
     * Location, volume and pitch are ignored; only the sound is printed.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println(name + "> [sound] " + sound);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        System.out.println(name + "> [title] " + title + " | " + subtitle);
    }
}
