// Stand-in for the Minecraft server API (Bukkit): how preferred a registered service provider is.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
