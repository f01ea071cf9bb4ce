/*
 * Handles the staff command for players with jalveza.use. With no arguments it flips the sender's
 * staff mode through StaffManager and records the change in the action log. With a first argument
 * of list or players it opens the matching menu from a builder created once per command instance;
 * any other argument shows the usage line. Tab completion suggests the two sub-commands for the
 * first argument only.
 */
package com.jalveza.plugin.commands;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.managers.StaffManager;
import com.jalveza.plugin.utils.StaffMenuBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * Toggles the sender's staff mode. The sub-commands "list" and "players" open the staff list and
 * player list menus, whose clicks StaffMenuListener handles by their titles.
 */
public class StaffCommand implements CommandExecutor, TabCompleter {

    /**
     * Used only for tab completion; the switch in onCommand matches the same two words.
     */
    private static final List<String> SUB_COMMANDS = Arrays.asList("list", "players");

    private final JalveZaPlugin plugin;
    private final StaffMenuBuilder menuBuilder;

    public StaffCommand(JalveZaPlugin plugin) {
        this.plugin = plugin;
        // Built here because StaffMenuBuilder reads the StaffManager in its constructor, and
        // commands are registered after the managers exist.
        this.menuBuilder = new StaffMenuBuilder(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("general.must-be-player"));
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("jalveza.use")) {
            player.sendMessage(plugin.getConfigManager().getMessage("general.no-permission"));
            return true;
        }

        if (args.length == 0) {
            StaffManager staffManager = plugin.getStaffManager();
            // enableStaffMode and disableStaffMode send the staff-mode.enabled/disabled messages
            // themselves.
            boolean enable = !staffManager.isInStaffMode(player);
            // The direction is fixed before the call, so the log entry below records what was done
            // rather than re-reading the state afterwards.
            if (enable) {
                staffManager.enableStaffMode(player);
            } else {
                staffManager.disableStaffMode(player);
            }
            // E.g. a player not in staff mode ends up with STAFF_MODE_ON and details "Enabled
            // staff mode"; the write goes through DatabaseManager.logAction.
            plugin.getDatabaseManager().logAction(player.getUniqueId().toString(), player.getName(),
                    enable ? "STAFF_MODE_ON" : "STAFF_MODE_OFF", (enable ? "Enabled" : "Disabled") + " staff mode");
            return true;
        }

        // Only the first argument is read; lower-casing lets LIST or Players match too.
        switch (args[0].toLowerCase()) {
            case "list" -> player.openInventory(menuBuilder.createStaffListMenu());
            case "players" -> player.openInventory(menuBuilder.createPlayerListMenu());
            default -> player.sendMessage(plugin.getConfigManager()
                    .getMessage("staff-mode.usage", "&cUsage: /{command} [list|players]")
                    .replace("{command}", label));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // No suggestions are given beyond the first argument, or to senders who could not run the
        // command.
        if (args.length != 1 || !sender.hasPermission("jalveza.use")) {
            return Collections.emptyList();
        }
        List<String> completions = new ArrayList<>();
        StringUtil.copyPartialMatches(args[0], SUB_COMMANDS, completions);
        return completions;
    }
}
