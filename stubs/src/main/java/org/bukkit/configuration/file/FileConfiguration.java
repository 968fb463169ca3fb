// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

/** The top-level values of a YAML file. A value missing or of another kind gives the default. */
public class FileConfiguration {
    private final Map<?, ?> values;

    private FileConfiguration(Map<?, ?> values) { this.values = values; }

    /** An absent or unreadable file gives an empty configuration; a broken one is also logged. */
    public static FileConfiguration load(File file) {
        if (!file.isFile()) return new FileConfiguration(Map.of());
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return new FileConfiguration(new Yaml().load(reader) instanceof Map<?, ?> map ? map : Map.of());
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Server").warning("Cannot load " + file + ": " + e.getMessage());
            return new FileConfiguration(Map.of());
        }
    }

    public int getInt(String path, int def) { return values.get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path, double def) { return values.get(path) instanceof Number n ? n.doubleValue() : def; }
}
