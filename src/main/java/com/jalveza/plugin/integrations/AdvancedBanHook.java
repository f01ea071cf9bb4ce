/*
 * Bridges AdvancedBan punishment events into the sanctions webhook without compiling against
 * AdvancedBan. register checks that AdvancedBan is loaded. Then, for each sanction type, it
 * resolves the first candidate event class that loads and registers a Bukkit executor for it. When
 * such an event fires, handleEvent reads target, staff, reason and duration by calling candidate
 * getters through safeCall, and hands them to the sanctions webhook manager. All registrations run
 * inside one try block, so an unexpected error in one type stops the types after it.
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

/**
 * Hooks into AdvancedBan plugin events using reflection.
 * This approach avoids hard compile dependencies on AdvancedBan's API classes.
 */
public final class AdvancedBanHook {

    /**
     * Owning plugin, used to reach the plugin manager, to log, and to get the webhook manager.
     */
    private final JalveZaPlugin plugin;

    public AdvancedBanHook(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        // When no plugin named AdvancedBan is registered, only a debug line is logged and no
        // listener is added.
        if (plugin.getServer().getPluginManager().getPlugin("AdvancedBan") == null) {
            ConsoleUtil.debug(plugin, "[AdvancedBan] Plugin not found, skipping hook.");
            return;
        }

        ConsoleUtil.info(plugin, "[AdvancedBan] Plugin detected! Attempting to register event listeners...");

        // Types whose candidate classes all fail to load are skipped with a debug message rather
        // than an error.
        try {
            // Try multiple possible event class names
            registerListener(new String[]{
                "me.leoko.advancedban.api.events.BanEvent",
                "me.leoko.advancedban.events.BanEvent",
                "me.leoko.advancedban.ban.BanEvent"
            }, SanctionsWebhookManager.SanctionType.BAN);

            registerListener(new String[]{
                "me.leoko.advancedban.api.events.UnbanEvent",
                "me.leoko.advancedban.events.UnbanEvent"
            }, SanctionsWebhookManager.SanctionType.UNBAN);

            registerListener(new String[]{
                "me.leoko.advancedban.api.events.MuteEvent",
                "me.leoko.advancedban.events.MuteEvent"
            }, SanctionsWebhookManager.SanctionType.MUTE);

            registerListener(new String[]{
                "me.leoko.advancedban.api.events.UnmuteEvent",
                "me.leoko.advancedban.events.UnmuteEvent"
            }, SanctionsWebhookManager.SanctionType.UNMUTE);

            registerListener(new String[]{
                "me.leoko.advancedban.api.events.KickEvent",
                "me.leoko.advancedban.events.KickEvent"
            }, SanctionsWebhookManager.SanctionType.KICK);

            registerListener(new String[]{
                "me.leoko.advancedban.api.events.WarnEvent",
                "me.leoko.advancedban.events.WarnEvent"
            }, SanctionsWebhookManager.SanctionType.WARN);

            registerListener(new String[]{
                "me.leoko.advancedban.api.events.UnwarnEvent",
                "me.leoko.advancedban.events.UnwarnEvent"
            }, SanctionsWebhookManager.SanctionType.UNWARN);

            ConsoleUtil.info(plugin, "AdvancedBan hook registered successfully!");

        } catch (Throwable t) {
            // Catching Throwable also covers linkage errors raised while loading event classes, so
            // the caller only sees a warning and a stack trace.
            ConsoleUtil.warn(plugin, "AdvancedBan hook encountered an error: " + t.getMessage());
            t.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private void registerListener(String[] possibleClasses, SanctionsWebhookManager.SanctionType type) {
        // Stays null when none of the names load, which makes the method return without
        // registering anything.
        Class<?> eventCls = null;
        
        // Try each possible class name
        for (String className : possibleClasses) {
            try {
                // Only ClassNotFoundException is caught below, so any other loading error
                // propagates up to the catch in register.
                eventCls = Class.forName(className);
                ConsoleUtil.debug(plugin, "[AdvancedBan] Found event class: " + className);
                break;
            } catch (ClassNotFoundException e) {
                // Try next class name
            }
        }
        
        if (eventCls == null) {
            ConsoleUtil.debug(plugin, "[AdvancedBan] No event class found for type: " + type);
            return;
        }

        // The executor ignores its listener argument and tags every event it receives with the
        // type captured here.
        EventExecutor executor = (listener, event) -> handleEvent(event, type);

        // The cast is unchecked. The fresh empty Listener only serves as the registration owner,
        // and MONITOR puts this executor after handlers of every other priority.
        plugin.getServer().getPluginManager().registerEvent(
            (Class<? extends Event>) eventCls,
            new Listener() {},
            EventPriority.MONITOR,
            executor,
            plugin
        );

        ConsoleUtil.debug(plugin, "[AdvancedBan] Registered listener for: " + type);
    }

    private void handleEvent(Object event, SanctionsWebhookManager.SanctionType type) {
        try {
            // Each value comes from the first getter that exists and returns non-null. For
            // example, if getPlayer is missing and getTarget returns "Steve", target is "Steve".
            // Values with no match stay null.
            String target = safeCall(event, "getPlayer", "getTarget", "getName", "getVictim");
            String staff = safeCall(event, "getActor", "getIssuer", "getSource", "getStaff");
            String reason = safeCall(event, "getReason", "getMessage");
            String duration = safeCall(event, "getDuration", "getTime", "getExpire", "getLength");

            ConsoleUtil.debug(plugin, "[AdvancedBan] Event captured - Type: " + type + 
                             ", Target: " + target + ", Staff: " + staff + 
                             ", Reason: " + reason + ", Duration: " + duration);

            // The last two arguments are always null from this hook.
            plugin.getSanctionsWebhookManager().sendSanction(type, target, staff, reason, duration, null, null);
        } catch (Exception e) {
            ConsoleUtil.warn(plugin, "[AdvancedBan] Error handling event: " + e.getMessage());
        }
    }

    /**
     * getMethod finds only public no-argument methods, inherited ones included. A missing or
     * throwing getter is logged at debug level, and the next name is tried. A hit is converted
     * with String.valueOf.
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
                ConsoleUtil.debug(plugin, "[AdvancedBan] Method '" + m + "' failed: " + e.getClass().getSimpleName());
            }
        }
        // Reached when no name yields a non-null value.
        return null;
    }
}
