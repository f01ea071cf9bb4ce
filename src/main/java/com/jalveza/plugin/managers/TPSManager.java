/*
 * Periodically reads the server TPS and broadcasts an alert whenever the first reading falls below
 * a configured threshold. The constructor starts the timer straight away, but only if
 * tps-alerts.enabled is true. The interval, threshold and audience are read once at that point.
 * Alerts go to local staff and across the network, or to every player, and stopMonitoring cancels
 * the timer.
 */
package com.jalveza.plugin.managers;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.EnvironmentType;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class TPSManager {

    private final JalveZaPlugin plugin;
    private BukkitRunnable task;

    public TPSManager(JalveZaPlugin plugin) {
        this.plugin = plugin;
        startMonitoring();
    }

    private void startMonitoring() {
        if (!plugin.getConfigManager().getConfig("config").getBoolean("tps-alerts.enabled"))
            return;

        // The interval is given in seconds and converted to ticks: the default 60 becomes 1200
        // ticks.
        long interval = plugin.getConfigManager().getConfig("config").getLong("tps-alerts.check-interval", 60) * 20L;
        double threshold = plugin.getConfigManager().getConfig("config").getDouble("tps-alerts.threshold", 18);
        boolean staffOnly = plugin.getConfigManager().getConfig("config").getBoolean("tps-alerts.alert-staff", true);

        task = new BukkitRunnable() {
            @Override
            public void run() {
                double[] tps = getCurrentTPS();
                // Only the first array element is compared with the threshold.
                double currentTps = tps[0];

                // There is no cooldown, so the alert repeats on every check while TPS stays low.
                if (currentTps < threshold) {
                    // If proxy active, the default message is prefixed with the server name.
                    boolean proxyActive = plugin.getEnvironmentType() == EnvironmentType.PROXY;
                    String configServerName = plugin.getConfigManager().getConfig("config").getString("server-name",
                            Bukkit.getServer().getName());
                    // An empty configured name falls back to the Bukkit server name.
                    String serverName = (configServerName != null && !configServerName.isEmpty()) ? configServerName
                            : Bukkit.getServer().getName();

                    String message = plugin.getConfigManager().getMessage("alerts.tps.alert");

                    // getMessage's not-found text is recognised by this prefix. A built-in message
                    // is used instead, and it carries a server tag only behind a proxy.
                    if (message.startsWith("§cMessage not found")) {
                        message = proxyActive
                                ? "&e[%server%] &c[TPS] Server is lagging: &e%tps% &cTPS"
                                : "&c[TPS] Server is lagging: &e%tps% &cTPS";
                        message = message.replace("&", "§");
                    }

                    // For example, 17.456 TPS is shown as "17.46".
                    message = message.replace("%tps%", String.format("%.2f", currentTps))
                            .replace("%server%", serverName);

                    if (staffOnly) {
                        plugin.broadcastStaffMessage("jalveza.use", message, false);

                        // Send to network if available
                        if (plugin.getStaffNetworkMessageListener() != null) {
                            plugin.getStaffNetworkMessageListener().sendStaffBroadcast("jalveza.use", message,
                                    false);
                        }
                    } else {
                        Bukkit.broadcastMessage(message);
                    }
                }
            }
        };

        // The first check runs after one full interval, not at startup.
        task.runTaskTimer(plugin, interval, interval);
    }

    /**
     * Reflection reaches getTPS where the server has it. When it is absent or fails, a steady 20.0
     * is reported, so alerts fire only if the threshold is above 20.
     */
    public double[] getCurrentTPS() {
        try {
            // getTPS is not available on every server implementation
            Method m = Bukkit.class.getMethod("getTPS");
            Object result = m.invoke(null);
            if (result instanceof double[])
                return (double[]) result;
        } catch (Throwable ignored) {
        }

        return new double[] { 20.0, 20.0, 20.0 };
    }

    public void stopMonitoring() {
        // Does nothing when monitoring never started or was already cancelled.
        if (task != null && !task.isCancelled())
            task.cancel();
    }
}
