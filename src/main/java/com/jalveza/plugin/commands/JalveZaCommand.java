/*
 * Runs the plugin's root command and its tab completion. Every sub-command first needs
 * jalveza.help, and the lower-cased first argument picks reload, version, or, for anything else
 * including no argument, the help text. Reload rebuilds the configuration, then staff state, then
 * the message cache. It reports success or failure, and on success hands the sender to the
 * injected notifier. Tab completion offers only the sub-commands the sender may actually run.
 */
package com.jalveza.plugin.commands;

import com.jalveza.plugin.managers.ConfigManager;
import com.jalveza.plugin.managers.StaffManager;
import com.jalveza.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;

/**
 * The plugin's main command: help (also with no or unknown arguments), reload and version.
 */
public class JalveZaCommand implements CommandExecutor, TabCompleter {

    private final ConfigManager configManager;
    private final StaffManager staffManager;
    /**
     * Called with the sender only after a reload succeeds; what it reports is decided by whoever
     * constructs this command.
     */
    private final Consumer<CommandSender> nameChangeNotifier;
    /**
     * Shown by the version sub-command and put in place of {version} in the help lines.
     */
    private final String version;

    public JalveZaCommand(ConfigManager configManager, StaffManager staffManager,
            Consumer<CommandSender> nameChangeNotifier, String version) {
        this.configManager = configManager;
        this.staffManager = staffManager;
        this.nameChangeNotifier = nameChangeNotifier;
        this.version = version;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("jalveza.help")) {
            sender.sendMessage(configManager.getMessage("general.no-permission"));
            return true;
        }

        // Lower-casing lets e.g. RELOAD match; an unknown word such as "foo" falls to the default
        // branch and shows the help.
        String sub = args.length == 0 ? "help" : args[0].toLowerCase();
        switch (sub) {
            case "reload" -> reload(sender);
            case "version" -> sender.sendMessage(configManager
                    .getMessage("jalveza.version", "&7JalveZa version &f{version}")
                    .replace("{version}", version));
            default -> sendHelp(sender, label);
        }
        return true;
    }

    private void reload(CommandSender sender) {
        if (!sender.hasPermission("jalveza.reload")) {
            sender.sendMessage(configManager.getMessage("general.no-permission"));
            return;
        }

        // Any exception stops the remaining steps: e.g. if staffManager.reload throws,
        // MessageUtils is not reloaded, the error message is sent instead of success, and the
        // notifier is not called.
        try {
            // ConfigManager.reload reloads the plugin config first, which MessageUtils reads, and
            // the staff items are rebuilt from the reloaded messages.
            configManager.reload();
            staffManager.reload();
            MessageUtils.reload();
        } catch (Exception e) {
            sender.sendMessage(configManager.getMessage("general.reload-error"));
            e.printStackTrace();
            return;
        }

        sender.sendMessage(configManager.getMessage("general.reload-success"));
        // Commands are registered only at enable, so renamed commands need a restart.
        nameChangeNotifier.accept(sender);
    }

    private void sendHelp(CommandSender sender, String label) {
        // When the configured list is empty, the built-in lines below are used instead.
        List<String> lines = configManager.getMessageList("jalveza.help");
        if (lines.isEmpty()) {
            lines = List.of("§6§lJalveZa §7v{version}",
                    "§e/{command} help §7- Show this help",
                    "§e/{command} reload §7- Reload the configuration",
                    "§e/{command} version §7- Show the plugin version");
        }
        // Each line has {version} and {command} filled in, so the help names the alias that was
        // typed, e.g. "/jz reload".
        for (String line : lines) {
            sender.sendMessage(line.replace("{version}", version).replace("{command}", label));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed; later arguments, and senders without jalveza.help,
        // get nothing.
        if (args.length != 1 || !sender.hasPermission("jalveza.help")) {
            return Collections.emptyList();
        }
        List<String> subCommands = new ArrayList<>(List.of("help", "version"));
        if (sender.hasPermission("jalveza.reload")) {
            // reload is offered only to senders who would pass the permission check in reload().
            subCommands.add("reload");
        }
        List<String> completions = new ArrayList<>();
        StringUtil.copyPartialMatches(args[0], subCommands, completions);
        // copyPartialMatches keeps case-insensitive prefix matches, e.g. "re" yields [reload] and
        // "" yields all allowed words. Sorting is needed because reload is appended after the
        // others.
        Collections.sort(completions);
        return completions;
    }
}
