// Stand-in for the Minecraft server API (Bukkit): plugins and event dispatch.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public interface PluginManager {

    Plugin getPlugin(String name);

    void enablePlugin(Plugin plugin);

    void disablePlugin(Plugin plugin);

    /** Calls the handlers of the event's class and its superclasses, LOWEST to MONITOR. */
    void callEvent(Event event);

    /** Registers every @EventHandler method (one Event parameter) of the listener. */
    void registerEvents(Listener listener, Plugin plugin);

    void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor,
            Plugin plugin);
}
