// Stand-in for the Minecraft server API (Bukkit): something with a PersistentDataContainer.
package org.bukkit.persistence;

public interface PersistentDataHolder {

    PersistentDataContainer getPersistentDataContainer();
}
