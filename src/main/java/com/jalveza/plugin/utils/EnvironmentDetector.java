/*
 * Decides whether the server is a proxy or a backend by lowercasing its name and version together
 * and checking for BungeeCord, Waterfall or Velocity.
 */
package com.jalveza.plugin.utils;

import org.bukkit.Bukkit;

public class EnvironmentDetector {

    public static EnvironmentType detect() {
        String name = Bukkit.getServer().getName();
        String version = Bukkit.getServer().getVersion();
        String combined = (name + " " + version).toLowerCase();

        if (combined.contains("bungeecord") ||
                combined.contains("waterfall") ||
                combined.contains("velocity")) {
            return EnvironmentType.PROXY;
        }
        return EnvironmentType.BACKEND;
    }
}
