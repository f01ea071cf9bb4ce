/*
 * Opens an online player's inventory for a player who holds jalveza.invsee. The guards run in the
 * same order as the other commands: player check, permission, argument, then lookup. Each path
 * returns true, so failures appear only as configured messages.
 */
package com.jalveza.plugin.commands;

import com.jalveza.plugin.managers.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens an online player's inventory for the sender.
 */
public class InvSeeCommand implements CommandExecutor {

    private final ConfigManager configManager;

    public InvSeeCommand(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(configManager.getMessage("general.must-be-player"));
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("jalveza.invsee")) {
            player.sendMessage(configManager.getMessage("general.no-permission"));
            return true;
        }

        // The usage text names the label that was typed, e.g. /{command} becomes /invsee or the
        // alias used.
        if (args.length == 0) {
            player.sendMessage(configManager.getMessage("invsee.usage", "&cUsage: /{command} <player>")
                    .replace("{command}", label));
            return true;
        }

        // Only online players can be looked up, so an offline player's inventory cannot be opened
        // this way; extra arguments are ignored.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(configManager.getMessage("general.player-not-found"));
            return true;
        }

        player.openInventory(target.getInventory());
        return true;
    }
}
