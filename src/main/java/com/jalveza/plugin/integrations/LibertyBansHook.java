/*
 * Forwards LibertyBans punishments to the sanctions webhook by working with the Omnibus event bus
 * entirely through reflection. register fetches the bus from OmnibusProvider and loads
 * PunishEvent, EventConsumer and ListenerPriorities. It wraps handlePunishEvent in a dynamic proxy
 * that implements EventConsumer and registers that proxy on the bus. Each delivered event is
 * unpacked with callGetter into type, target, actor, reason and duration. The type is mapped to a
 * sanction type and the result is sent on; unmapped types are dropped. Failures in both
 * registration and handling are caught and logged as warnings instead of being thrown.
 */
package com.jalveza.plugin.integrations;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.managers.SanctionsWebhookManager;
import com.jalveza.plugin.utils.ConsoleUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.bukkit.plugin.Plugin;

/**
 * Registers a LibertyBans (via Omnibus) event listener to capture punishment events
 * and forward them to the SanctionsWebhookManager via reflection, to avoid hard dependency.
 */
public final class LibertyBansHook {

    private final JalveZaPlugin plugin;
    /**
     * The Omnibus bus the proxy is registered on; only register assigns it.
     */
    private Object eventBus;
    private Object listenerProxy; // dynamic proxy implementing EventConsumer

    public LibertyBansHook(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        try {
            // Only proceed if LibertyBans plugin is present
            if (plugin.getServer().getPluginManager().getPlugin("LibertyBans") == null) {
                return; // silent
            }
            // Used only in the success message. A failed lookup leaves it as "unknown".
            String lbVersion = "unknown";
            try {
                Plugin lb = plugin.getServer().getPluginManager().getPlugin("LibertyBans");
                if (lb != null && lb.getDescription() != null) {
                    lbVersion = lb.getDescription().getVersion();
                }
            } catch (Exception ignored) {}

            // Obtain Omnibus
            Class<?> omnibusProviderCl = Class.forName("space.arim.omnibus.OmnibusProvider");
            Method getOmnibus = omnibusProviderCl.getMethod("getOmnibus");
            // invoke receives null because getOmnibus is called as a static method. A null result
            // makes the next getClass call throw, and the outer catch then logs the hook as not
            // active.
            Object omnibus = getOmnibus.invoke(null);
            Method getEventBus = omnibus.getClass().getMethod("getEventBus");
            this.eventBus = getEventBus.invoke(omnibus);
            // A null bus ends registration without any log message.
            if (this.eventBus == null) return;

            // Prepare PunishEvent class
            Class<?> punishEventCl = tryLoad(
                    "space.arim.libertybans.api.event.PunishEvent",
                    "space.arim.libertybans.api.events.PunishEvent"
            );
            if (punishEventCl == null) return; // silent

            // EventConsumer interface
            Class<?> eventConsumerCl = tryLoad(
                    "space.arim.omnibus.events.EventConsumer"
            );
            Class<?> listenerPrioritiesCl = tryLoad(
                    "space.arim.omnibus.events.ListenerPriorities"
            );
            if (eventConsumerCl == null || listenerPrioritiesCl == null) return; // silent

            // Whatever ends up here is passed unchanged as the priority argument of
            // registerListener.
            Object priorityNormal = null;
            try {
                Field normalField = listenerPrioritiesCl.getField("NORMAL");
                priorityNormal = normalField.get(null);
            } catch (Exception ignored) {
                // Fall back to a plain numeric priority
                priorityNormal = 0;
            }

            // Build dynamic proxy for EventConsumer
            InvocationHandler handler = (proxy, method, args) -> {
                // Only a one-argument accept call reaches handlePunishEvent. Every other method
                // called on the proxy returns null.
                if ("accept".equals(method.getName()) && args != null && args.length == 1) {
                    handlePunishEvent(args[0]);
                }
                return null;
            };
            // Proxy requires EventConsumer to be visible from the loader given here, which is the
            // plugin's class loader.
            listenerProxy = Proxy.newProxyInstance(plugin.getClass().getClassLoader(), new Class[]{eventConsumerCl}, handler);

            // Register listener: registerListener(Class, priority, EventConsumer)
            Method registerListener = eventBus.getClass().getMethod("registerListener", Class.class, listenerPrioritiesCl, eventConsumerCl);
            registerListener.invoke(eventBus, punishEventCl, priorityNormal, listenerProxy);

            ConsoleUtil.info(plugin, "LibertyBans hook registered (PunishEvent), version " + lbVersion + ".");
        } catch (Throwable t) {
            // Catching Throwable means a missing Omnibus class from the first forName also lands
            // here. Only the message is logged, with no stack trace.
            ConsoleUtil.warn(plugin, "LibertyBans hook not active: " + t.getMessage());
        }
    }

    private void handlePunishEvent(Object event) {
        try {
            // Try getters
            Object punishment = callGetter(event, "getPunishment");
            // The second name covers accessor-style getters that have no "get" prefix.
            if (punishment == null) punishment = callGetter(event, "punishment");
            // Without a punishment nothing is sent.
            if (punishment == null) return;

            String type = safeString(callGetter(punishment, "getType"));
            String target = extractTargetName(punishment);
            String staff = extractActorName(punishment);
            String reason = safeString(callGetter(punishment, "getReason"));
            String duration = extractDuration(punishment);

            // Map to SanctionType
            SanctionsWebhookManager.SanctionType sanctionType = mapType(type);
            // Types that mapType does not recognise are dropped without a message.
            if (sanctionType == null) return;

            plugin.getSanctionsWebhookManager().sendSanction(sanctionType, target, staff, reason, duration, null, null);
        } catch (Throwable t) {
            ConsoleUtil.warn(plugin, "Failed to process LibertyBans PunishEvent: " + t.getMessage());
        }
    }

    /**
     * Matches by substring on the upper-cased type, and MUTE is checked first. For example, "WARN"
     * fails the MUTE, BAN and KICK checks and becomes WARN. A name containing both MUTE and BAN
     * becomes MUTE. UNBAN, UNMUTE and UNWARN are never produced here.
     */
    private SanctionsWebhookManager.SanctionType mapType(String type) {
        if (type == null) return null;
        String t = type.toUpperCase();
        if (t.contains("MUTE")) return SanctionsWebhookManager.SanctionType.MUTE;
        if (t.contains("BAN"))  return SanctionsWebhookManager.SanctionType.BAN;
        if (t.contains("KICK")) return SanctionsWebhookManager.SanctionType.KICK;
        if (t.contains("WARN")) return SanctionsWebhookManager.SanctionType.WARN;
        return null; // ignore unknown types silently
    }

    private String extractTargetName(Object punishment) {
        Object victim = callGetter(punishment, "getVictim");
        if (victim == null) victim = callGetter(punishment, "getTarget");
        if (victim == null) return "Unknown";
        // A non-empty name wins. Otherwise the UUID string from getUniqueId is used, and "Unknown"
        // when that is absent too.
        String name = safeString(callGetter(victim, "getName"));
        if (name != null && !name.isEmpty()) return name;
        Object uuid = callGetter(victim, "getUniqueId");
        return uuid != null ? uuid.toString() : "Unknown";
    }

    private String extractActorName(Object punishment) {
        Object actor = callGetter(punishment, "getActor");
        if (actor == null) actor = callGetter(punishment, "getIssuer");
        // Both a missing actor and an actor without a usable name are reported as "Console".
        if (actor == null) return "Console";
        String name = safeString(callGetter(actor, "getName"));
        return (name != null && !name.isEmpty()) ? name : "Console";
    }

    private String extractDuration(Object punishment) {
        // Try duration, then time spec; missing means permanent
        Object duration = callGetter(punishment, "getDuration");
        if (duration == null) duration = callGetter(punishment, "getTimeSpec");
        // Absence of both getters is treated as permanent. A value whose text is "permanent" in
        // any case also becomes "perm". Any other value is passed on as its String.valueOf text.
        if (duration == null) return "perm";
        String s = String.valueOf(duration);
        if (s.equalsIgnoreCase("PERMANENT")) return "perm";
        return s;
    }

    private Object callGetter(Object obj, String method) {
        if (obj == null) return null;
        // Any exception, including a missing method, yields null, so an absent getter and a getter
        // that returns null look the same.
        try {
            Method m = obj.getClass().getMethod(method);
            // Lets invoke succeed when the public method is declared on a non-public
            // implementation class.
            m.setAccessible(true);
            return m.invoke(obj);
        } catch (Exception ignored) { return null; }
    }

    private String safeString(Object o) {
        if (o == null) return null;
        String s = String.valueOf(o);
        // Both the text "null" in any case and the empty string become null. For example, a reason
        // of "NULL" is sent as null.
        return s.equalsIgnoreCase("null") || s.isEmpty() ? null : s;
    }

    private Class<?> tryLoad(String... classNames) {
        for (String className : classNames) {
            // Returns the first name that loads. Only ClassNotFoundException is swallowed, so
            // other loading errors reach the caller's catch.
            try { return Class.forName(className); } catch (ClassNotFoundException ignored) {}
        }
        return null;
    }
}
