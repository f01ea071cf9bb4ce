// Stand-in Minecraft server: a PersistentDataContainer kept in a map (saved with the item as [TYPE, value] pairs).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class StandInDataContainer implements PersistentDataContainer {

    private static final List<PersistentDataType<?, ?>> TYPES = List.of(PersistentDataType.BYTE,
            PersistentDataType.SHORT, PersistentDataType.INTEGER, PersistentDataType.LONG, PersistentDataType.FLOAT,
            PersistentDataType.DOUBLE, PersistentDataType.STRING);

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (key == null || type == null || value == null) {
            throw new IllegalArgumentException("key, type and value cannot be null");
        }
        values.put(key, type.getPrimitiveType().cast(value));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return value != null && type.getPrimitiveType().isInstance(value);
    }

    @Override
    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (!type.getPrimitiveType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName()
                    + ") cannot store " + type.getPrimitiveType().getSimpleName());
        }
        return type.getComplexType().cast(value);
    }

    @Override
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = has(key, type) ? get(key, type) : null;
        return value == null ? defaultValue : value;
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values.keySet()));
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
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

    /** "ns:key" -> [TYPE, value]. */
    Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            List<Object> pair = new ArrayList<>();
            pair.add(typeOf(entry.getValue()).toString());
            pair.add(entry.getValue());
            result.put(entry.getKey().toString(), pair);
        }
        return result;
    }

    static StandInDataContainer deserialize(Map<?, ?> map) {
        StandInDataContainer container = new StandInDataContainer();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            NamespacedKey key = NamespacedKey.fromString(String.valueOf(entry.getKey()));
            if (key == null || !(entry.getValue() instanceof List<?> pair) || pair.size() != 2) {
                continue;
            }
            Object value = pair.get(1);
            switch (String.valueOf(pair.get(0))) {
                case "BYTE" -> value = ((Number) value).byteValue();
                case "SHORT" -> value = ((Number) value).shortValue();
                case "INTEGER" -> value = ((Number) value).intValue();
                case "LONG" -> value = ((Number) value).longValue();
                case "FLOAT" -> value = ((Number) value).floatValue();
                case "DOUBLE" -> value = ((Number) value).doubleValue();
                default -> value = String.valueOf(value);
            }
            container.values.put(key, value);
        }
        return container;
    }

    private static PersistentDataType<?, ?> typeOf(Object value) {
        for (PersistentDataType<?, ?> type : TYPES) {
            if (type.getPrimitiveType().isInstance(value)) {
                return type;
            }
        }
        return PersistentDataType.STRING;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInDataContainer other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
