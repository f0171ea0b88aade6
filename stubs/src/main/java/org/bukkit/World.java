package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

/**
 * Stand-in for a Minecraft world: blocks by position, each air (type id 0) until something is set.
 */
public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<String, Block>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        String key = x + ":" + y + ":" + z;
        Block block = blocks.get(key);
        if (block == null) {
            block = new Block(new Location(this, x, y, z));
            blocks.put(key, block);
        }
        return block;
    }
}
