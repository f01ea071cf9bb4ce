/*
 * Flips the sender's vanish state for players with jalveza.vanish. It reads the current state from
 * StaffManager, sets the opposite, then writes a VANISH or UNVANISH entry to the action log.
 * Arguments are ignored.
 */
package com.jalveza.plugin.commands;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.managers.StaffManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Toggles the sender's vanish. StaffManager hides or shows the player and sends the
 * vanish.enabled/disabled message.
 */
public class VanishCommand implements CommandExecutor {

    private final JalveZaPlugin plugin;

    public VanishCommand(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("general.must-be-player"));
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("jalveza.vanish")) {
            player.sendMessage(plugin.getConfigManager().getMessage("general.no-permission"));
            return true;
        }

        StaffManager staffManager = plugin.getStaffManager();
        // E.g. a visible player becomes vanished, and the log records VANISH with the details
        // "Enabled vanish"; running it again reverses both.
        boolean vanish = !staffManager.isVanished(player);
        staffManager.setVanished(player, vanish);

        plugin.getDatabaseManager().logAction(player.getUniqueId().toString(), player.getName(),
                vanish ? "VANISH" : "UNVANISH", (vanish ? "Enabled" : "Disabled") + " vanish");
        return true;
    }
}
