/*
 * Each run checks whether lag alerts are enabled, then compares the first TPS reading with
 * alerts.lag.min-tps, which defaults to 18.0. Any reading below it triggers sendLagAlert, with no
 * cooldown applied here.
 */
package com.jalveza.plugin.tasks;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.managers.AlertManager;

import org.bukkit.scheduler.BukkitRunnable;

public class LagTask extends BukkitRunnable {
    
    private final JalveZaPlugin plugin;
    private final AlertManager alertManager;
    
    public LagTask(JalveZaPlugin plugin) {
        this.plugin = plugin;
        this.alertManager = plugin.getAlertManager();
    }
    
    @Override
    public void run() {
        if (!plugin.getConfigManager().getConfig("config").getBoolean("alerts.lag.enabled")) {
            return;
        }
        
        double tps = plugin.getTPSManager().getCurrentTPS()[0];
        double minTps = plugin.getConfigManager().getConfig("config").getDouble("alerts.lag.min-tps", 18.0);

        // The comparison is strict, so a reading exactly at min-tps sends nothing.
        if (tps < minTps) {
            alertManager.sendLagAlert(tps);
        }
    }
}
