// Stand-in Minecraft server: the plugin list and event dispatch (by event class and superclasses, LOWEST..MONITOR).
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * Registrations sit in a map keyed by event class and are collected by walking the fired event's
 * superclasses, so events need no getHandlerList here, unlike Bukkit, which fires the handlers
 * from event.getHandlers().
 */
public final class StandInPluginManager implements PluginManager {

    private record Registration(Class<? extends Event> eventClass, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
    }

    private final StandInServer server;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<Class<? extends Event>, List<Registration>> handlers = new ConcurrentHashMap<>();

    StandInPluginManager(StandInServer server, JavaPluginLoader loader) {
        this.server = server;
        this.loader = loader;
    }

    void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    List<Plugin> pluginList() {
        return plugins;
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equalsIgnoreCase(name.replace(' ', '_'))) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        loader.enablePlugin(plugin);
    }

    /** Calls onDisable, then drops the plugin's tasks, listeners, services and channels. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            loader.disablePlugin(plugin);
        }
        // This cleanup runs even for an already disabled plugin; Bukkit does it only for an
        // enabled one and catches each step's exception separately.
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        server.getMessenger().unregisterIncomingPluginChannel(plugin);
        server.getMessenger().unregisterOutgoingPluginChannel(plugin);
        for (List<Registration> list : handlers.values()) {
            list.removeIf(registration -> registration.plugin() == plugin);
        }
    }

    @Override
    public void callEvent(Event event) {
        List<Registration> matching = new ArrayList<>();
        for (Class<?> cls = event.getClass(); cls != null && Event.class.isAssignableFrom(cls); cls = cls.getSuperclass()) {
            List<Registration> list = handlers.get(cls);
            if (list != null) {
                matching.addAll(list);
            }
        }
        matching.sort(Comparator.comparingInt(registration -> registration.priority().ordinal()));
        for (Registration registration : matching) {
            if (!registration.plugin().isEnabled()) {
                continue;
            }
            if (registration.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                registration.executor().execute(registration.listener(), event);
            } catch (Throwable ex) {
                Throwable cause = ex instanceof EventException && ex.getCause() != null ? ex.getCause() : ex;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.plugin().getDescription().getFullName(), cause);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException for a disabled plugin and scans only public
        // methods plus the listener class's own declared ones; this accepts any plugin and also
        // registers private handlers of superclasses.
        Set<Method> methods = new LinkedHashSet<>();
        for (Class<?> cls = listener.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                methods.add(method);
            }
        }
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName()
                        + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString()
                        + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = parameters[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (target, event) -> {
                if (!eventClass.isInstance(event)) {
                    return;
                }
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable ex) {
                    throw new EventException(ex);
                }
            };
            add(new Registration(eventClass, listener, annotation.priority(), executor, plugin, annotation.ignoreCancelled()));
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin) {
        add(new Registration(event, listener, priority, executor, plugin, false));
    }

    private void add(Registration registration) {
        handlers.computeIfAbsent(registration.eventClass(), key -> new CopyOnWriteArrayList<>()).add(registration);
    }
}
