/*
 * Toggles whether an online player named in the first argument is frozen, using StaffManager's
 * current state to decide the direction. It then tells the sender, alerts staff both on this
 * server and through the network listener when one exists, and records a FREEZE or UNFREEZE action
 * with the database manager. Freezing passes the sender's name to StaffManager, and unfreezing
 * uses the two-argument overload. The plugin is cast to JalveZaPlugin for database and broadcast
 * access.
 */
package com.jalveza.plugin.commands;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.managers.ConfigManager;
import com.jalveza.plugin.managers.StaffManager;
import com.jalveza.plugin.utils.ColorUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class FreezeCommand implements CommandExecutor {

    private final Plugin plugin;
    private final ConfigManager configManager;
    private final StaffManager staffManager;

    public FreezeCommand(Plugin plugin, ConfigManager configManager, StaffManager staffManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.staffManager = staffManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("jalveza.freeze")) {
            sender.sendMessage(configManager.getMessage("general.no-permission"));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(configManager.getMessage("freeze.usage"));
            return true;
        }

        // Bukkit.getPlayer looks only at online players, so an offline name gives
        // player-not-found.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(configManager.getMessage("general.player-not-found"));
            return true;
        }

        // Holds the new state: true means this call freezes the target.
        boolean frozen = !staffManager.isFrozen(target);
        
        if (frozen) {
            staffManager.setFrozen(target, true, sender.getName());
            sender.sendMessage(configManager.getMessage("freeze.frozen").replace("{target}", target.getName()));
        } else {
            staffManager.setFrozen(target, false);
            sender.sendMessage(configManager.getMessage("freeze.unfrozen").replace("{target}", target.getName()));
        }

        sendStaffNotification(frozen, sender, target);

        // Console and other non-player senders are logged with "CONSOLE" in place of a UUID.
        String actorUuid = sender instanceof Player ? ((Player) sender).getUniqueId().toString() : "CONSOLE";
        String actorName = sender.getName();
        ((JalveZaPlugin) plugin).getDatabaseManager().logAction(actorUuid, actorName, 
                frozen ? "FREEZE" : "UNFREEZE", (frozen ? "Frozen " : "Unfrozen ") + target.getName());

        return true;
    }

    private void sendStaffNotification(boolean frozen, CommandSender sender, Player target) {
        // Both flags must be true for an alert to go out, and each defaults to true when missing.
        if (!configManager.getConfig("config").getBoolean("freeze.staff-notifications.enabled", true) || 
            !configManager.getConfig("config").getBoolean("freeze.staff-notifications.alert-staff", true)) {
            return;
        }

        String serverName = configManager.getConfig("config").getString("server-name", "");
        String key = frozen ? "freeze.staff-notify-freeze" : "freeze.staff-notify-unfreeze";
        String msg = configManager.getMessage(key);
        
        // No alert is sent when the looked-up text is null or starts with the checked prefix.
        if (msg != null && !msg.startsWith("§cMessage not found")) {
            msg = msg.replace("{player}", target.getName())
                     .replace("{staff}", sender.getName())
                     .replace("{server}", serverName);
            
            // Colors are translated after the placeholders are filled in.
            msg = ColorUtils.translate(msg);
            
            JalveZaPlugin jalveZa = (JalveZaPlugin) plugin;
                
            // The local broadcast goes to holders of jalveza.use; the network copy is sent only
            // when the listener exists.
            jalveZa.broadcastStaffMessage("jalveza.use", msg, false);
            
            if (jalveZa.getStaffNetworkMessageListener() != null) {
                jalveZa.getStaffNetworkMessageListener().sendStaffBroadcast("jalveza.use", msg, false);
            }
        }
    }
}
