// Stand-in for the Minecraft server API (Bukkit configuration): an object a YAML configuration can save and load.
package org.bukkit.configuration.serialization;

import java.util.Map;

/**
 * An object that is saved as a map. YamlConfiguration writes it as that map plus the key "==" holding the
 * class name, and turns such a map back into the object through the class's public static
 * {@code deserialize(Map<String, Object>)}.
 */
public interface ConfigurationSerializable {

    Map<String, Object> serialize();
}
