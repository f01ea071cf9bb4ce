// Stand-in for the Minecraft server API (Bukkit): a plugin's plugin.yml (name, version, main, authors).
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors;

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        // Bukkit turns spaces in the name into underscores, but this stub keeps the name as given.
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
        this.authors = List.of();
    }

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (!(loaded instanceof Map<?, ?> map)) {
            throw new InvalidDescriptionException("plugin.yml is not a mapping");
        }
        // Unlike Bukkit, the name's characters are not checked, its spaces are kept, and a main
        // class under org.bukkit. is not rejected.
        this.name = required(map, "name");
        this.version = required(map, "version");
        this.main = required(map, "main");
        List<String> authorList = new ArrayList<>();
        if (map.get("author") != null) {
            authorList.add(map.get("author").toString());
        }
        authorList.addAll(list(map.get("authors")));
        this.authors = Collections.unmodifiableList(authorList);
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) {
            throw new InvalidDescriptionException(key + " is not defined");
        }
        return value.toString();
    }

    private static List<String> list(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof List<?> values) {
            for (Object element : values) {
                result.add(String.valueOf(element));
            }
        } else if (value != null) {
            result.add(value.toString());
        }
        return Collections.unmodifiableList(result);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return authors;
    }

    /** "name vversion". */
    public String getFullName() {
        return name + " v" + version;
    }
}
