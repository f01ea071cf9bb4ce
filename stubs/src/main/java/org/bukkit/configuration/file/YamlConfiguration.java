// Stand-in for the Minecraft server API (Bukkit configuration): a configuration in YAML, read and written with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Sections are written as nested block mappings (2-space indent, unicode kept, long lines not folded).
 * A ConfigurationSerializable value is written as a mapping with "==" holding its class name followed by
 * its serialize() map; on loading, every mapping holding "==" becomes that object again, other mappings
 * become sections (mappings inside lists stay maps). Comments are not kept.
 */
public class YamlConfiguration extends FileConfiguration {
    /** Key holding the class name of a serialized object. */
    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Logger LOGGER = Logger.getLogger("Minecraft");
    private static final String BLANK_CONFIG = "{}\n";

    @Override
    public String saveToString() {
        String dump = newYaml().dump(getValues(false));
        if (dump.equals(BLANK_CONFIG)) {
            dump = "";
        }
        return dump;
    }

    /** Replaces this configuration's values with the text's. On any error nothing is kept. */
    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        if (contents == null) {
            throw new IllegalArgumentException("Contents cannot be null");
        }
        if (contents.startsWith("\uFEFF")) {
            contents = contents.substring(1);
        }
        map.clear();
        Object input;
        try {
            input = newYaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (input == null) {
            return;
        }
        if (!(input instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        try {
            convertMapsToSections((Map<?, ?>) input, this);
        } catch (InvalidConfigurationException | RuntimeException e) {
            map.clear();
            throw e;
        }
    }

    private void convertMapsToSections(Map<?, ?> input, ConfigurationSection section)
            throws InvalidConfigurationException {
        for (Map.Entry<?, ?> entry : input.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Map && !((Map<?, ?>) value).containsKey(SERIALIZED_TYPE_KEY)) {
                convertMapsToSections((Map<?, ?>) value, section.createSection(key));
            } else {
                section.set(key, construct(value));
            }
        }
    }

    /** Turns maps holding "==" (at any depth) into their objects; lists and plain maps are copied. */
    private static Object construct(Object value) throws InvalidConfigurationException {
        if (value instanceof Map) {
            Map<?, ?> raw = (Map<?, ?>) value;
            if (raw.containsKey(SERIALIZED_TYPE_KEY)) {
                return deserialize(raw);
            }
            Map<Object, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : raw.entrySet()) {
                result.put(entry.getKey(), construct(entry.getValue()));
            }
            return result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object element : (List<?>) value) {
                result.add(construct(element));
            }
            return result;
        }
        return value;
    }

    private static Object deserialize(Map<?, ?> raw) throws InvalidConfigurationException {
        Map<String, Object> args = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : raw.entrySet()) {
            args.put(String.valueOf(entry.getKey()), construct(entry.getValue()));
        }
        String name = String.valueOf(args.get(SERIALIZED_TYPE_KEY));
        // Resolves the name with Class.forName, first through the thread's context loader and then
        // this class's own; Bukkit instead accepts only classes registered with
        // ConfigurationSerialization, looked up by their alias.
        Class<?> cls = findClass(name);
        if (cls == null || !ConfigurationSerializable.class.isAssignableFrom(cls)) {
            throw new InvalidConfigurationException("Specified class does not exist or does not implement "
                    + "ConfigurationSerializable: " + name);
        }
        try {
            // Only a public static deserialize(Map) is tried here; Bukkit also accepts a static
            // valueOf(Map) or a constructor taking a Map, and fails only when none of them exists.
            return cls.getMethod("deserialize", Map.class).invoke(null, args);
        } catch (NoSuchMethodException e) {
            throw new InvalidConfigurationException("Class " + name
                    + " has no public static deserialize(Map) method", e);
        } catch (InvocationTargetException e) {
            LOGGER.log(Level.SEVERE, "Could not deserialize " + name, e.getCause());
            return null;
        } catch (ReflectiveOperationException e) {
            LOGGER.log(Level.SEVERE, "Could not deserialize " + name, e);
            return null;
        }
    }

    private static Class<?> findClass(String name) {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            try {
                return Class.forName(name, true, context);
            } catch (ClassNotFoundException ignored) {
                // try our own loader
            }
        }
        try {
            return Class.forName(name, true, YamlConfiguration.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Yaml newYaml() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setIndent(2);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setAllowUnicode(true);
        dumperOptions.setWidth(Integer.MAX_VALUE);
        dumperOptions.setSplitLines(false);
        LoaderOptions loaderOptions = new LoaderOptions();
        loaderOptions.setMaxAliasesForCollections(Integer.MAX_VALUE);
        loaderOptions.setCodePointLimit(Integer.MAX_VALUE);
        return new Yaml(new SafeConstructor(loaderOptions), new YamlRepresenter(dumperOptions), dumperOptions,
                loaderOptions);
    }

    /** Missing file: empty configuration. Unreadable or broken file: empty configuration and a logged error. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null");
        }
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // a missing file gives an empty configuration
        } catch (IOException | InvalidConfigurationException e) {
            LOGGER.log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    /** Broken text: empty configuration and a logged error. The reader is closed. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        if (reader == null) {
            throw new IllegalArgumentException("Reader cannot be null");
        }
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            LOGGER.log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    /** Writes sections and ConfigurationSerializable objects as mappings, enums as their names. */
    private static final class YamlRepresenter extends Representer {

        YamlRepresenter(DumperOptions options) {
            super(options);
            multiRepresenters.put(ConfigurationSection.class, data -> representMapping(Tag.MAP,
                    ((ConfigurationSection) data).getValues(false), DumperOptions.FlowStyle.AUTO));
            multiRepresenters.put(ConfigurationSerializable.class, data -> {
                ConfigurationSerializable serializable = (ConfigurationSerializable) data;
                Map<String, Object> values = new LinkedHashMap<>();
                // Always the full class name; Bukkit writes the alias from
                // ConfigurationSerialization, which is the SerializableAs value when the class has
                // one.
                values.put(SERIALIZED_TYPE_KEY, serializable.getClass().getName());
                values.putAll(serializable.serialize());
                return representMapping(Tag.MAP, values, DumperOptions.FlowStyle.AUTO);
            });
            multiRepresenters.remove(Enum.class);
            multiRepresenters.put(Enum.class, data -> representScalar(Tag.STR, ((Enum<?>) data).name()));
        }
    }
}
