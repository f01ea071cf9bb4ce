// Stand-in for the Minecraft server API (Bukkit): a world (the stand-in server has one, "world").
package org.bukkit;

public interface World {

    String getName();

    Location getSpawnLocation();
}
