package com.jalveza.plugin.commands;

import com.jalveza.plugin.JalveZaPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Without arguments, toggles the sender's staff chat, so ChatListener routes their chat lines to
 * it; with arguments, sends them once as a staff chat message. StaffManager formats, sends and
 * relays the message to other servers.
 */
public class StaffChatCommand implements CommandExecutor {

    private final JalveZaPlugin plugin;

    public StaffChatCommand(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("general.must-be-player"));
            return true;
        }

        Player player = (Player) sender;
        // jalveza.chat gates both the toggle and the one-off message.
        if (!player.hasPermission("jalveza.chat")) {
            player.sendMessage(plugin.getConfigManager().getMessage("general.no-permission"));
            return true;
        }

        if (args.length == 0) {
            // Sends staff-chat.enabled or staff-chat.disabled.
            plugin.getStaffManager().toggleStaffChat(player);
        } else {
            // Sending with arguments leaves the toggle as it was. Multiple arguments become one
            // message joined by single spaces.
            plugin.getStaffManager().sendStaffChatMessage(player, String.join(" ", args));
        }
        return true;
    }
}
