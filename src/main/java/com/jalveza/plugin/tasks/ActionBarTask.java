/*
 * Each time it runs, the task scans online players and sends an action-bar line to those in staff
 * mode or vanished. The line shows vanish and staff-chat state as coloured ticks or crosses, plus
 * the first TPS reading, coloured by load. The layout comes from the language file's
 * action-bar.format key, with a built-in default when that key is missing.
 */
package com.jalveza.plugin.tasks;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.VersionUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ActionBarTask extends BukkitRunnable {
    
    private final JalveZaPlugin plugin;
    
    public ActionBarTask(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public void run() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Either condition is enough, so a vanished player outside staff mode still gets the
            // bar.
            if (plugin.getStaffManager().isInStaffMode(player) || plugin.getStaffManager().isVanished(player)) {
                sendActionBar(player);
            }
        }
    }
    
    private void sendActionBar(Player player) {
        boolean vanished = plugin.getStaffManager().isVanished(player);
        boolean staffChat = plugin.getStaffManager().isStaffChat(player);
        double tps = plugin.getTPSManager().getCurrentTPS()[0];
        
        // Get placeholders
        String vanishStatus = vanished ? "&a✔" : "&4✘";
        String staffChatStatus = staffChat ? "&a✔" : "&4✘";
        String tpsString = String.format("%.2f", tps);

        // Both bounds are strict: 19.5 gives &a, 18.0 gives &e, 16.0 gives &e, and 15.0 gives &c.
        String tpsColor = tps > 18.0 ? "&a" : (tps > 15.0 ? "&e" : "&c");

        // Read the action-bar format from the language file
        String format = plugin.getConfigManager().getMessage("action-bar.format");

        // Fallback to default if missing
        if (format.startsWith("§cMessage non trouvé") || format.startsWith("§cMessage not found")) {
            // The lookup returns a not-found text rather than null, so a missing key is detected
            // by its prefix in either language and this default is used instead.
            format = "&fInvisibility: &7({vanish}&7) &fStaff Chat: &7({chat}&7) TPS: {tps_color}{tps}";
        }

        // Placeholder replacement
        String message = format
            .replace("{vanish}", vanishStatus)
            .replace("{chat}", staffChatStatus)
            .replace("{tps_color}", tpsColor)
            .replace("{tps}", tpsString);

        // Colour codes are converted after substitution, so the codes inside the placeholder
        // values are translated too, and every literal & in the format also becomes §.
        VersionUtils.sendActionBar(player, message.replace("&", "§"));
    }
}
