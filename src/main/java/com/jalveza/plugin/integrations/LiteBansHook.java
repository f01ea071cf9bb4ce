/*
 * Reports LiteBans punishments to the sanctions webhook without a compile-time LiteBans
 * dependency. register checks that LiteBans is loaded. Then, for each sanction type, it loads the
 * first listed event class that exists and registers a MONITOR-priority Bukkit executor for it.
 * Fired events reach handleEvent, which reads target, staff, reason and duration through candidate
 * getters in safeCall and calls sendSanction with them. All registrations share one try block, so
 * an unexpected error stops the types after it.
 */
package com.jalveza.plugin.integrations;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.managers.SanctionsWebhookManager;
import com.jalveza.plugin.utils.ConsoleUtil;

import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;

public final class LiteBansHook {

    /**
     * Owning plugin, used for the plugin manager, logging and the webhook manager.
     */
    private final JalveZaPlugin plugin;

    public LiteBansHook(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        // Without a plugin named LiteBans, only a debug line is logged and nothing is registered.
        if (plugin.getServer().getPluginManager().getPlugin("LiteBans") == null) {
            ConsoleUtil.debug(plugin, "[LiteBans] Plugin not found, skipping hook.");
            return;
        }
        
        ConsoleUtil.info(plugin, "[LiteBans] Plugin detected! Attempting to register event listeners...");
        
        try {
            // Try multiple possible class names
            registerListener(new String[]{"me.lucko.litebans.api.event.BanEvent", "me.lucko.litebans.api.event.BanCreateEvent"}, 
                SanctionsWebhookManager.SanctionType.BAN);
            // Names are tried in order. A type with no loadable class is skipped with a debug
            // message.
            registerListener(new String[]{"me.lucko.litebans.api.event.UnbanEvent", "me.lucko.litebans.api.event.UnbanEvent"}, 
                SanctionsWebhookManager.SanctionType.UNBAN);
            registerListener(new String[]{"me.lucko.litebans.api.event.MuteEvent"}, 
                SanctionsWebhookManager.SanctionType.MUTE);
            registerListener(new String[]{"me.lucko.litebans.api.event.UnmuteEvent"}, 
                SanctionsWebhookManager.SanctionType.UNMUTE);
            registerListener(new String[]{"me.lucko.litebans.api.event.WarnEvent"}, 
                SanctionsWebhookManager.SanctionType.WARN);
            registerListener(new String[]{"me.lucko.litebans.api.event.KickEvent"}, 
                SanctionsWebhookManager.SanctionType.KICK);
            registerListener(new String[]{"me.lucko.litebans.api.event.UnwarnEvent"}, 
                SanctionsWebhookManager.SanctionType.UNWARN);
            
            ConsoleUtil.info(plugin, "LiteBans hook registered successfully!");
        } catch (Throwable t) {
            // Throwable is caught so that linkage errors from loading event classes end in a
            // warning and a stack trace.
            ConsoleUtil.warn(plugin, "LiteBans hook encountered an error: " + t.getMessage());
            t.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private void registerListener(String[] possibleClasses, SanctionsWebhookManager.SanctionType type) {
        Class<?> eventCls = null;
        
        // Try each possible class name
        for (String className : possibleClasses) {
            try {
                // Only ClassNotFoundException moves on to the next name. The break keeps the first
                // class that loads.
                eventCls = Class.forName(className);
                ConsoleUtil.debug(plugin, "[LiteBans] Found event class: " + className);
                break;
            } catch (ClassNotFoundException e) {
                // Try next class name
            }
        }
        
        if (eventCls == null) {
            ConsoleUtil.debug(plugin, "[LiteBans] No event class found for type: " + type);
            return;
        }

        // Every event this executor receives is tagged with the fixed type captured here, and the
        // listener argument is ignored.
        EventExecutor executor = (listener, event) -> handleEvent(event, type);
        
        // An empty Listener serves only as the registration owner. MONITOR runs after handlers of
        // every other priority.
        plugin.getServer().getPluginManager().registerEvent(
            (Class<? extends Event>) eventCls,
            new Listener() {},
            EventPriority.MONITOR,
            executor,
            plugin
        );
        
        ConsoleUtil.debug(plugin, "[LiteBans] Registered listener for: " + type);
    }

    private void handleEvent(Object event, SanctionsWebhookManager.SanctionType type) {
        try {
            // Extract data from the event using reflection
            String target = safeCall(event, "getPlayer", "getTarget", "getName", "getVictim");
            String staff = safeCall(event, "getActor", "getIssuer", "getSource", "getStaff");
            String reason = safeCall(event, "getReason", "getMessage");
            String duration = safeCall(event, "getDuration", "getTime", "getExpire", "getLength");
            
            ConsoleUtil.debug(plugin, "[LiteBans] Event captured - Type: " + type + 
                             ", Target: " + target + ", Staff: " + staff + 
                             ", Reason: " + reason + ", Duration: " + duration);
            
            // Send to webhook
            plugin.getSanctionsWebhookManager().sendSanction(type, target, staff, reason, duration, null, null);
        } catch (Exception e) {
            // The exception is logged and swallowed, so event dispatch continues.
            ConsoleUtil.warn(plugin, "[LiteBans] Error handling event: " + e.getMessage());
        }
    }

    /**
     * Only public no-argument methods are found. A missing or throwing getter is logged at debug
     * level before the next name is tried.
     */
    private String safeCall(Object obj, String... methods) {
        if (obj == null) return null;
        for (String m : methods) {
            try {
                Method method = obj.getClass().getMethod(m);
                Object ret = method.invoke(obj);
                if (ret == null) continue;
                return String.valueOf(ret);
            } catch (Exception e) {
                ConsoleUtil.debug(plugin, "[LiteBans] Method '" + m + "' failed: " + e.getClass().getSimpleName());
            }
        }
        // Null when obj is null or no name gives a non-null value.
        return null;
    }
}
