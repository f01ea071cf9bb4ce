// Stand-in for the Minecraft server API (Bukkit): custom values stored on an item's meta under namespaced keys.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** True when the key holds a value of that type. */
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    /** The value, or null when absent. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    boolean isEmpty();
}
