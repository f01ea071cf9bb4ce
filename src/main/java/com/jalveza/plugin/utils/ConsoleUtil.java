package com.jalveza.plugin.utils;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.Plugin;

/**
 * Unified console logging helpers so every message shows the JalveZa prefix
 * and keeps consistent colors even when invoked from static contexts.
 */
public final class ConsoleUtil {

    /**
     * Static helpers only, so the constructor is private to block instances.
     */
    private ConsoleUtil() {
    }

    public static void info(Plugin plugin, String message) {
        send(plugin, "&7" + message);
    }

    public static void warn(Plugin plugin, String message) {
        send(plugin, "&e⚠ " + message);
    }

    public static void error(Plugin plugin, String message) {
        send(plugin, "&c✖ " + message);
    }

    /**
     * Output appears only when general.debug is true in the plugin config; any exception while
     * reading it leaves debug output off.
     */
    public static void debug(Plugin plugin, String message) {
        boolean debug = false;
        try {
            debug = plugin.getConfig().getBoolean("general.debug", false);
        } catch (Exception ignored) {
            // If config isn't ready yet the debug log simply stays disabled.
        }

        if (debug) {
            send(plugin, "&d[Debug]&7 " + message);
        }
    }

    /**
     * The plugin-less overloads resolve the plugin by name, and that lookup yields null on
     * failure; send never reads its plugin argument, so a null lookup still logs.
     */
    public static void info(String message) {
        send(resolvePlugin(), "&7" + message);
    }

    public static void warn(String message) {
        send(resolvePlugin(), "&e⚠ " + message);
    }

    public static void error(String message) {
        send(resolvePlugin(), "&c✖ " + message);
    }

    /**
     * Every line gets the fixed "&8[&6JalveZa&8]" prefix and is color-translated once, after
     * the prefix is joined on.
     */
    private static void send(Plugin plugin, String colored) {
        ConsoleCommandSender console = Bukkit.getConsoleSender();
        String prefix = "&8[&6JalveZa&8]";

        console.sendMessage(ColorUtils.translate(prefix + " " + colored));
    }

    private static Plugin resolvePlugin() {
        try {
            return Bukkit.getPluginManager().getPlugin("JalveZa");
        } catch (Exception ignored) {
            return null;
        }
    }
}
