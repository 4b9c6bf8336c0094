// Stand-in for Paper's org.bukkit.configuration.file.YamlConfiguration, not the real API: reads a
// file with SnakeYAML; keys become strings, as Bukkit makes them.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration(Map<String, Object> map) { super(map); }

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration(new LinkedHashMap<>());
        try (Reader r = new FileReader(file, StandardCharsets.UTF_8)) {
            return new YamlConfiguration(load(r));
        } catch (IOException e) {
            // A read failure throws here, whereas Bukkit logs it and returns an empty
            // configuration.
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public static Map<String, Object> load(Reader r) {
        Object root = new Yaml().load(r);
        return root instanceof Map<?, ?> m ? stringKeys(m) : new LinkedHashMap<>();
    }

    private static Map<String, Object> stringKeys(Map<?, ?> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        m.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> sub ? stringKeys(sub) : v));
        return out;
    }
}
