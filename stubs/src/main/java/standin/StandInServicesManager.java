// Stand-in Minecraft server: services registered by plugins (highest priority first).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

public final class StandInServicesManager implements ServicesManager {

    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new ConcurrentHashMap<>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // No ServiceRegisterEvent is fired here, unlike Bukkit's services manager, which fires one
        // for each registration.
        List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, key -> new CopyOnWriteArrayList<>());
        synchronized (list) {
            List<RegisteredServiceProvider<?>> sorted = new ArrayList<>(list);
            sorted.add(new RegisteredServiceProvider<>(provider, priority, plugin));
            Collections.sort(sorted);
            list.clear();
            list.addAll(sorted);
        }
    }

    @Override
    public void unregisterAll(Plugin plugin) {
        for (List<RegisteredServiceProvider<?>> list : providers.values()) {
            // Removes without firing ServiceUnregisterEvent, unlike Bukkit, and emptied lists stay
            // in the map.
            list.removeIf(registration -> registration.getPlugin() == plugin);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        return list == null || list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
    }
}
