// Stand-in for the Minecraft server API (Bukkit configuration): a section kept in memory, keys in insertion order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;

    /** For the root only: the subclass must be a Configuration. */
    protected MemorySection() {
        if (!(this instanceof Configuration)) {
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        }
        this.path = "";
        this.parent = null;
        this.root = (Configuration) this;
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        if (parent == null) {
            throw new IllegalArgumentException("Parent cannot be null");
        }
        if (path == null) {
            throw new IllegalArgumentException("Path cannot be null");
        }
        this.path = path;
        this.parent = parent;
        this.root = parent.getRoot();
        if (root == null) {
            throw new IllegalArgumentException("Path cannot be orphaned");
        }
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Lists stored keys only: Bukkit also adds the defaults' keys when the root's copyDefaults
        // option is on, and this stub has no options.
        Set<String> result = new LinkedHashSet<>();
        mapChildrenKeys(result, this, deep);
        return result;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        // Stored values only, without Bukkit's copyDefaults merge.
        Map<String, Object> result = new LinkedHashMap<>();
        mapChildrenValues(result, this, deep);
        return result;
    }

    @Override
    public boolean contains(String path) {
        return contains(path, false);
    }

    @Override
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    @Override
    public String getName() {
        return path;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public ConfigurationSection getParent() {
        return parent;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path == null) {
            throw new IllegalArgumentException("Path cannot be null");
        }
        if (path.isEmpty()) {
            return this;
        }
        MemorySection section = parent(path, false);
        Object result = section == null ? null : section.map.get(lastKey(path));
        return result == null ? def : result;
    }

    /**
     * The section holding the path's last key, walking its dotted parents; a missing parent (or a
     * value in its place) is replaced by a new section when create is set, and gives null otherwise.
     */
    private MemorySection parent(String path, boolean create) {
        MemorySection section = this;
        int start = 0;
        int dot;
        // The separator is always '.', here and in lastKey and createPath; Bukkit reads it from
        // the root's options, where '.' is only the default.
        while ((dot = path.indexOf('.', start)) != -1) {
            String node = path.substring(start, dot);
            Object child = section.map.get(node);
            if (child instanceof MemorySection) {
                section = (MemorySection) child;
            } else if (create) {
                section = (MemorySection) section.createSection(node);
            } else {
                return null;
            }
            start = dot + 1;
        }
        return section;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /**
     * Sets the value at the path; null removes it. A ConfigurationSection or a Map is stored as a new
     * nested section holding a copy of its values; an object array is stored as a list (null elements kept).
     */
    @Override
    public void set(String path, Object value) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Cannot set to an empty path");
        }
        MemorySection section = parent(path, value != null);
        if (section == null) {
            return;
        }
        String key = lastKey(path);
        // Bukkit's set stores any non-null value as given, and maps become sections only when a
        // file is loaded; this stub converts sections, maps and object arrays as soon as they are
        // set.
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof ConfigurationSection) {
            // Copy the values first: the source may be this very section or one of its children.
            Map<String, Object> values = ((ConfigurationSection) value).getValues(false);
            MemorySection copy = new MemorySection(section, key);
            section.map.put(key, copy);
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                copy.set(entry.getKey(), entry.getValue());
            }
        } else if (value instanceof Map) {
            section.createSection(key, (Map<?, ?>) value);
        } else if (value instanceof Object[]) {
            section.map.put(key, new ArrayList<>(Arrays.asList((Object[]) value)));
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Cannot create section at empty path");
        }
        MemorySection section = parent(path, true);
        String key = lastKey(path);
        MemorySection result = new MemorySection(section, key);
        section.map.put(key, result);
        return result;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map) {
                section.createSection(key, (Map<?, ?>) entry.getValue());
            } else {
                section.set(key, entry.getValue());
            }
        }
        return section;
    }

    // Strings

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null || def instanceof ConfigurationSection ? null : def.toString());
    }

    /** A number or boolean gives its text; a section gives the default. */
    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        // Bukkit gives the section's toString here; this stub gives the default instead, and so
        // does getString(path) when the default is a section.
        if (val == null || val instanceof ConfigurationSection) {
            return def;
        }
        return val.toString();
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    // Numbers

    @Override
    public int getInt(String path, int def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).intValue() : def;
    }

    @Override
    public double getDouble(String path, double def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).doubleValue() : def;
    }

    @Override
    public long getLong(String path) {
        Object def = getDefault(path);
        return getLong(path, def instanceof Number ? ((Number) def).longValue() : 0);
    }

    @Override
    public long getLong(String path, long def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).longValue() : def;
    }

    // Booleans

    @Override
    public boolean getBoolean(String path) {
        Object def = getDefault(path);
        return getBoolean(path, def instanceof Boolean ? (Boolean) def : false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object val = get(path, def);
        return val instanceof Boolean ? (Boolean) val : def;
    }

    // Lists

    @Override
    public List<?> getList(String path) {
        Object def = getDefault(path);
        return getList(path, def instanceof List ? (List<?>) def : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        Object val = get(path, def);
        return val instanceof List ? (List<?>) val : def;
    }

    /** Strings and the text of numbers, booleans and characters; other elements are skipped. Never null. */
    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (Object object : list) {
            if (object instanceof String || object instanceof Number || object instanceof Boolean
                    || object instanceof Character) {
                result.add(String.valueOf(object));
            }
        }
        return result;
    }

    /** Numbers, numeric strings and characters as integers; other elements are skipped. Never null. */
    @Override
    public List<Integer> getIntegerList(String path) {
        List<?> list = getList(path);
        List<Integer> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (Object object : list) {
            if (object instanceof Integer) {
                result.add((Integer) object);
            } else if (object instanceof String) {
                try {
                    result.add(Integer.valueOf(((String) object).trim()));
                } catch (NumberFormatException ignored) {
                    // skipped
                }
            } else if (object instanceof Character) {
                result.add((int) (Character) object);
            } else if (object instanceof Number) {
                result.add(((Number) object).intValue());
            }
        }
        return result;
    }

    /** The elements that are maps. Never null. */
    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<?> list = getList(path);
        List<Map<?, ?>> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (Object object : list) {
            if (object instanceof Map) {
                result.add((Map<?, ?>) object);
            }
        }
        return result;
    }

    // Sections

    /**
     * The section at the path, or null. As in Bukkit, a section that only the defaults have is created
     * (empty) here, so reads through it still fall back to the defaults.
     */
    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) {
            return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
        }
        val = get(path, getDefault(path));
        return val instanceof ConfigurationSection ? createSection(path) : null;
    }

    protected Object getDefault(String path) {
        Configuration root = getRoot();
        Configuration defaults = root == null ? null : root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    protected void mapChildrenKeys(Set<String> output, MemorySection section, boolean deep) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            output.add(createPath(section, entry.getKey(), this));
            if (deep && entry.getValue() instanceof MemorySection) {
                mapChildrenKeys(output, (MemorySection) entry.getValue(), true);
            }
        }
    }

    protected void mapChildrenValues(Map<String, Object> output, MemorySection section, boolean deep) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            output.put(createPath(section, entry.getKey(), this), entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection) {
                mapChildrenValues(output, (MemorySection) entry.getValue(), true);
            }
        }
    }

    /** The full path of key under section, from the root. */
    public static String createPath(ConfigurationSection section, String key) {
        return createPath(section, key, section == null ? null : section.getRoot());
    }

    /** The path of key under section, relative to relativeTo. */
    public static String createPath(ConfigurationSection section, String key, ConfigurationSection relativeTo) {
        StringBuilder builder = new StringBuilder();
        for (ConfigurationSection parent = section; parent != null && parent != relativeTo;
                parent = parent.getParent()) {
            if (builder.length() > 0) {
                builder.insert(0, '.');
            }
            builder.insert(0, parent.getName());
        }
        if (key != null && !key.isEmpty()) {
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(key);
        }
        return builder.toString();
    }
}
