package com.jalveza.plugin.commands;

import com.jalveza.plugin.managers.ConfigManager;
import com.jalveza.plugin.managers.StaffManager;
import com.jalveza.plugin.utils.ColorUtils;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The staff side of the freeze chat: sends the arguments to the frozen player the sender is linked
 * to (the link is made when the sender freezes them), in the same freeze.chat-format that
 * ChatListener uses.
 */
public class FreezerChatCommand implements CommandExecutor {

    private final ConfigManager configManager;
    private final StaffManager staffManager;

    public FreezerChatCommand(ConfigManager configManager, StaffManager staffManager) {
        this.configManager = configManager;
        this.staffManager = staffManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(configManager.getMessage("general.must-be-player"));
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("jalveza.freezerchat")) {
            player.sendMessage(configManager.getMessage("general.no-permission"));
            return true;
        }

        // With no arguments only the usage line is shown; {command} takes the typed label, so an
        // alias appears in the usage as typed.
        if (args.length == 0) {
            player.sendMessage(configManager.getMessage("freezerchat.usage", "&cUsage: /{command} <message>")
                    .replace("{command}", label));
            return true;
        }

        // Null when the sender has no open freeze chat link.
        UUID targetUUID = staffManager.getStaffChatTarget(player);
        if (targetUUID == null) {
            player.sendMessage(configManager.getMessage("freezerchat.no-target",
                    "&cYou are not chatting with a frozen player."));
            return true;
        }

        // As in ChatListener, the link only holds while the target is online and frozen;
        // otherwise it is closed.
        Player target = Bukkit.getPlayer(targetUUID);
        if (target == null || !staffManager.isFrozen(target)) {
            // The stale link is dropped here, so the next use reports no-target instead of
            // reaching this branch again.
            staffManager.removeStaffChatTarget(player);
            player.sendMessage(configManager.getMessage("freezerchat.closed",
                    "&cTarget is no longer frozen. Chat closed."));
            return true;
        }

        // The arguments are joined with single spaces. The same formatted line goes to both sides,
        // so the sender sees exactly what the frozen player sees.
        String msg = configManager.getMessage("freeze.chat-format")
                .replace("{player}", player.getName())
                .replace("{message}", String.join(" ", args));
        player.sendMessage(ColorUtils.translate(msg));
        target.sendMessage(ColorUtils.translate(msg));
        return true;
    }
}
