// Stand-in for the Minecraft server API (Bukkit): a "namespace:key" identifier (a plugin's keys use its lower-case name).
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {

    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || key == null || namespace.isEmpty() || key.isEmpty()) {
            throw new IllegalArgumentException("Invalid key " + namespace + ":" + key);
        }
        // Lowercases both parts and checks only for null or empty, unlike Bukkit, which throws
        // IllegalArgumentException for any character outside its allowed set, upper case included.
        this.namespace = namespace.toLowerCase(Locale.ROOT);
        this.key = key.toLowerCase(Locale.ROOT);
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName(), key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** "ns:key" or "key" (minecraft namespace); null when malformed. */
    public static NamespacedKey fromString(String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }
        int colon = string.indexOf(':');
        try {
            // Unlike Bukkit, ":key" gives null here rather than minecraft:key.
            return colon < 0 ? minecraft(string) : new NamespacedKey(string.substring(0, colon), string.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + key.hashCode();
    }
}
