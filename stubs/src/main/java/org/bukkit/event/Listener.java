// Stand-in for the Minecraft server API (Bukkit): marks a class holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
