package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft world: blocks by position, each air (type id 0) until something is set.
 * Like a real world it outlives a stop: save and load keep its blocks, with a sign's lines, in a
 * file.
 */
public class World {
    private final String name;
    private final Map<String, Block> blocks = new LinkedHashMap<String, Block>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A position nothing has set is air in this stub; a real world holds generated terrain there.
     */
    public Block getBlockAt(int x, int y, int z) {
        String key = x + ":" + y + ":" + z;
        Block block = blocks.get(key);
        if (block == null) {
            block = new Block(new Location(this, x, y, z));
            blocks.put(key, block);
        }
        return block;
    }

    /**
     * Bukkit's World.save takes no file; this one writes every non-air block, with four sign lines
     * each, to the given YAML file.
     */
    public void save(File file) throws IOException {
        Map<String, List<Object>> saved = new LinkedHashMap<String, List<Object>>();
        for (Map.Entry<String, Block> entry : blocks.entrySet()) {
            Block block = entry.getValue();
            if (block.getTypeId() != 0) {
                Sign sign = block.getState();
                saved.put(entry.getKey(), Arrays.<Object>asList(block.getTypeId(), sign.getLine(0), sign.getLine(1),
                        sign.getLine(2), sign.getLine(3)));
            }
        }
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml().dump(saved, writer);
        }
    }

    public void load(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        Map<String, List<Object>> saved;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            saved = new Yaml().load(reader);
        }
        if (saved == null) {
            return;
        }
        for (Map.Entry<String, List<Object>> entry : saved.entrySet()) {
            String[] xyz = entry.getKey().split(":");
            Block block = getBlockAt(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
            block.setTypeId((Integer) entry.getValue().get(0));
            Sign sign = block.getState();
            for (int i = 0; i < 4; i++) {
                sign.setLine(i, (String) entry.getValue().get(i + 1));
            }
            sign.update();
        }
    }
}
