// Stand-in for the Minecraft server API (Bukkit): the value types a PersistentDataContainer holds.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>("BYTE", Byte.class);
    PersistentDataType<Short, Short> SHORT = new PrimitivePersistentDataType<>("SHORT", Short.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>("INTEGER", Integer.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>("LONG", Long.class);
    PersistentDataType<Float, Float> FLOAT = new PrimitivePersistentDataType<>("FLOAT", Float.class);
    PersistentDataType<Double, Double> DOUBLE = new PrimitivePersistentDataType<>("DOUBLE", Double.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>("STRING", String.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    /** A type whose stored value is the value itself. */
    final class PrimitivePersistentDataType<T> implements PersistentDataType<T, T> {

        private final String name;
        private final Class<T> type;

        PrimitivePersistentDataType(String name, Class<T> type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public Class<T> getPrimitiveType() {
            return type;
        }

        @Override
        public Class<T> getComplexType() {
            return type;
        }

        /** The constant's name (used when an item is saved). */
        public String name() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
