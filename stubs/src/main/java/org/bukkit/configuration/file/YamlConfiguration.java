package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API's YAML configuration: loads a file through snakeyaml, nested
 * sections becoming dotted paths.
 */
public class YamlConfiguration extends FileConfiguration {

    /**
     * A missing or unreadable file gives an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Object root = new Yaml().load(reader);
                // A top level that is not a mapping quietly gives an empty configuration here,
                // where Bukkit logs it as an invalid configuration.
                if (root instanceof Map) {
                    config.read("", (Map<?, ?>) root);
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    private void read(String prefix, Map<?, ?> section) {
        for (Map.Entry<?, ?> entry : section.entrySet()) {
            String path = prefix + entry.getKey();
            if (entry.getValue() instanceof Map) {
                read(path + ".", (Map<?, ?>) entry.getValue());
            } else {
                values.put(path, entry.getValue());
            }
        }
    }
}
