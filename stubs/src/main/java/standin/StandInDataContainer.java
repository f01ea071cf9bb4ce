// Stand-in Minecraft server: a PersistentDataContainer kept in a map (saved with the item as "ns:key": value).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class StandInDataContainer implements PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (key == null || type == null || value == null) {
            throw new IllegalArgumentException("key, type and value cannot be null");
        }
        // The value is only cast to the primitive class, and toPrimitive is never called, unlike
        // Bukkit, which converts through the type; here a type whose complex and primitive classes
        // differ ends in a ClassCastException.
        values.put(key, type.getPrimitiveType().cast(value));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return value != null && type.getPrimitiveType().isInstance(value);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().cast(values.get(key));
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    StandInDataContainer copy() {
        StandInDataContainer copy = new StandInDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    /** "ns:key" -> value (all values are strings: the only type the plugin stores). */
    Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        values.forEach((key, value) -> result.put(key.toString(), value));
        return result;
    }

    static StandInDataContainer deserialize(Map<?, ?> map) {
        StandInDataContainer container = new StandInDataContainer();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            NamespacedKey key = NamespacedKey.fromString(String.valueOf(entry.getKey()));
            if (key != null && entry.getValue() != null) {
                container.values.put(key, String.valueOf(entry.getValue()));
            }
        }
        return container;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInDataContainer other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
