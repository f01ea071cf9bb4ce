package com.jalveza.plugin.utils;

import com.jalveza.plugin.JalveZaPlugin;

import org.bukkit.Bukkit;

/**
 * Tells whether PlaceholderAPI is present, so the expansion is only registered when it is.
 */
public class PlaceholderHook {

    /**
     * Read once, at construction.
     */
    private final boolean papi;

    public PlaceholderHook(JalveZaPlugin plugin) {
        // PlaceholderAPI is a soft dependency, so it is already loaded when this runs.
        this.papi = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
        if (papi) {
            ConsoleUtil.info(plugin, "PlaceholderAPI found, placeholders enabled.");
        }
    }

    public boolean hasPAPI() {
        return papi;
    }
}
