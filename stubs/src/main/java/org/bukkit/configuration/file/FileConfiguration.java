package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API's file configuration: values by dotted path ("a.b" is key b in
 * section a), defaults that copyDefaults makes real, and saving as YAML through snakeyaml.
 */
public class FileConfiguration {
    final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
    private final Options options = new Options();

    public class Options {
        /**
         * With true, every default whose path holds no value becomes that path's value.
         */
        public Options copyDefaults(boolean value) {
            // Copies defaults into the values at call time; in Bukkit, reads fall back to defaults
            // anyway, and copyDefaults decides whether they are saved.
            if (value) {
                for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                    if (!values.containsKey(entry.getKey())) {
                        values.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return this;
        }
    }

    public Options options() {
        return options;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    /**
     * A missing path gives 0 here even when a default exists; Bukkit returns the default.
     */
    public int getInt(String path) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public List<String> getStringList(String path) {
        ArrayList<String> list = new ArrayList<String>();
        Object value = values.get(path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item != null) {
                    list.add(item.toString());
                }
            }
        }
        return list;
    }

    public void save(File file) throws IOException {
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Map<String, Object> section = root;
            String[] keys = entry.getKey().split("\\.");
            for (int i = 0; i < keys.length - 1; i++) {
                Object child = section.get(keys[i]);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    section.put(keys[i], child);
                }
                section = (Map<String, Object>) child;
            }
            section.put(keys[keys.length - 1], entry.getValue());
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(dumper).dump(root, writer);
        }
    }
}
