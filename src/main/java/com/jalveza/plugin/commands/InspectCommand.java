/*
 * Handles the inspect command. It checks, in order, that the sender is a player, that they hold
 * jalveza.inspect, that an argument was given, and that the named player is online, then opens a
 * freshly built staff detail menu about that player for the sender. Every branch returns true, so
 * Bukkit never prints the command's own usage text; each failure is reported through a configured
 * message instead.
 */
package com.jalveza.plugin.commands;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.StaffMenuBuilder;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the staff detail menu of an online player. Its buttons are handled by StaffMenuListener,
 * which finds the target from the menu title.
 */
public class InspectCommand implements CommandExecutor {

    private final JalveZaPlugin plugin;

    public InspectCommand(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("general.must-be-player"));
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("jalveza.inspect")) {
            player.sendMessage(plugin.getConfigManager().getMessage("general.no-permission"));
            return true;
        }

        // The usage line names the label actually typed, so an alias shows up as the player used
        // it.
        if (args.length == 0) {
            player.sendMessage(plugin.getConfigManager()
                    .getMessage("inspect.usage", "&cUsage: /{command} <player>")
                    .replace("{command}", label));
            return true;
        }

        // Only online players are found, and any arguments after the first are ignored.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(plugin.getConfigManager().getMessage("general.player-not-found"));
            return true;
        }

        // A new StaffMenuBuilder is made on each call, so the menu shows the target as they are at
        // this moment.
        player.openInventory(new StaffMenuBuilder(plugin).createStaffDetailMenu(target));
        return true;
    }
}
