package org.bukkit.block;

import java.util.Arrays;

import org.bukkit.Location;

/**
 * Stand-in for a Minecraft block: a type id (0 air, 63 a standing sign) and, for a sign, 4 lines.
 */
public class Block {
    private final Location location;
    private int typeId;
    final String[] lines = {"", "", "", ""};

    public Block(Location location) {
        this.location = location;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * A new type starts with blank sign lines.
     */
    public void setTypeId(int typeId) {
        this.typeId = typeId;
        Arrays.fill(lines, "");
    }

    public Location getLocation() {
        return location;
    }

    /**
     * A copy of the sign's lines; Sign.update writes it back.
     */
    public Sign getState() {
        // Always a Sign, even for air.
        return new Sign(this);
    }
}
