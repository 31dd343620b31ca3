// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class FileConfiguration {
    private final File file;
    private final Map<String, Object> defaults, values;

    public FileConfiguration(File file, InputStream defaults) throws IOException {
        this.file = file;
        this.defaults = new Yaml().load(defaults);
        values = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : new LinkedHashMap<>();
    }

    private Map<String, Object> section(String path) {
        // Handles one dotted level only; a dotless path throws, unlike Bukkit.
        return (Map<String, Object>) values.computeIfAbsent(path.substring(0, path.indexOf('.')), key -> new LinkedHashMap<>());
    }

    private static String key(String path) { return path.substring(path.lastIndexOf('.') + 1); }
    /**
     * Ignores the defaults unless copied in, where Bukkit falls back to them.
     */
    public double getDouble(String path) { return ((Number) section(path).getOrDefault(key(path), 0)).doubleValue(); }
    public String getString(String path) { return (String) section(path).get(key(path)); }
    public void set(String path, Object value) { section(path).put(key(path), value); }
    public FileConfiguration options() { return this; }

    public void copyDefaults(boolean copy) {
        if(copy) {
            defaults.forEach(values::putIfAbsent);
        }
    }

    public void save() {
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), new Yaml().dumpAsMap(values));
        } catch(IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
