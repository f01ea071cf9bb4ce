// Stand-in for the Minecraft server API (Bukkit): sets up, loads, enables and disables JavaPlugins for the server.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {

    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /** Gives a new plugin its server, description, data folder, file (jar, classes folder or null) and loader. */
    public void initialize(JavaPlugin plugin, PluginDescriptionFile description, File dataFolder, File file,
            ClassLoader classLoader) {
        plugin.init(server, description, dataFolder, file, classLoader);
    }

    /** Calls onLoad with the plugin's class loader as the thread's context loader; false if it threw. */
    public boolean loadPlugin(JavaPlugin plugin) {
        return call(plugin, "loading", plugin::onLoad);
    }

    /** Calls onEnable; a plugin whose onEnable throws is disabled again (as Paper does). */
    public void enablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin javaPlugin) || javaPlugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        // No PluginEnableEvent is called afterwards, unlike Bukkit.
        if (!call(javaPlugin, "enabling", () -> javaPlugin.setEnabled(true))) {
            server.getPluginManager().disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin javaPlugin) || !javaPlugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        // No PluginDisableEvent is called first, unlike Bukkit.
        call(javaPlugin, "disabling", () -> javaPlugin.setEnabled(false));
    }

    private boolean call(JavaPlugin plugin, String what, Runnable action) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        if (plugin.getClassLoader() != null) {
            thread.setContextClassLoader(plugin.getClassLoader());
        }
        try {
            action.run();
            return true;
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while " + what + " "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            return false;
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
