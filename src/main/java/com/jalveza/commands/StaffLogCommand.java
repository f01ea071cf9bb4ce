/*
 * Handles /stafflog: with no arguments it sends data to the web editor through StaffLogWebManager,
 * "apply <id>" pulls a configuration back by id, "reload" refreshes config, messages and the web
 * manager, and "help" lists the commands the sender may run. Both network paths return futures
 * whose success only writes a console log line, while any failure is turned into a chat message by
 * sendAsyncError. Player-facing text is looked up through MessageUtils for the sender, and tab
 * completion offers the three subcommand names.
 */
package com.jalveza.commands;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.utils.MessageUtils;
import com.jalveza.web.StaffLogWebManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;

public class StaffLogCommand implements CommandExecutor, TabCompleter {

    private final JalveZaPlugin plugin;
    private final StaffLogWebManager webManager;

    public StaffLogCommand(JalveZaPlugin plugin) {
        this.plugin = plugin;
        StaffLogWebManager sharedManager = plugin.getStaffLogWebManager();
        // Reuses the manager the plugin already holds, so this command works on the same instance
        // as the rest of the plugin; a private one is built only when the plugin returns null, and
        // then reload here refreshes just that copy.
        this.webManager = sharedManager != null ? sharedManager : new StaffLogWebManager(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The base permission gates every subcommand, reload included, so reload needs both
        // jalveza.use and jalveza.reload.
        if (!sender.hasPermission("jalveza.use")) {
            sender.sendMessage(MessageUtils.getMessage("general.no-permission", sender));
            return true;
        }

        if (args.length == 0) {
            handleStaffLogCommand(sender);
            return true;
        }

        // Lower-casing makes subcommands case-insensitive ("APPLY" works), and any arguments
        // beyond the ones each branch reads are ignored.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "apply":
                // A missing id gets the same invalid-id message that handleApplyCommand sends for
                // a blank id.
                if (args.length < 2) {
                    sender.sendMessage(MessageUtils.getMessage("stafflog.apply.invalid-id", sender));
                    return true;
                }
                handleApplyCommand(sender, args[1]);
                break;

            case "reload":
                handleReloadCommand(sender);
                break;

            case "help":
                handleHelpCommand(sender);
                break;

            default:
                sender.sendMessage(MessageUtils.getMessage("stafflog.error.unknown-subcommand", sender));
                break;
        }

        // Every path returns true, so Bukkit never prints the command's usage text, even for an
        // unknown subcommand.
        return true;
    }

    private void handleStaffLogCommand(CommandSender sender) {
        // The URL check comes first, so an empty URL is reported even when the integration is also
        // disabled; the enabled flag defaults to true when the key is absent.
        String apiUrl = plugin.getConfig().getString("cloudflare.api-url", "");

        if (apiUrl.isEmpty()) {
            sender.sendMessage(MessageUtils.getMessage("stafflog.error.api-not-configured", sender));
            return;
        }

        if (!plugin.getConfig().getBoolean("cloudflare.enabled", true)) {
            sender.sendMessage(MessageUtils.getMessage("stafflog.error.integration-disabled", sender));
            return;
        }

        sender.sendMessage(MessageUtils.getMessage("stafflog.sending-data", sender));

        // The future yields the created id; a null id is simply not logged.
        webManager.sendToWebEditor(sender).thenAccept(id -> {
            if (id != null) {
                plugin.getLogger().info("StaffLog data sent successfully. ID: " + id);
            }
        }).exceptionally(throwable -> {
            // sendMode true makes a 404 mean the remote endpoint was not found rather than the id.
            sendAsyncError(sender, throwable, true);
            return null;
        });
    }

    private void handleApplyCommand(CommandSender sender, String id) {
        if (id == null || id.trim().isEmpty()) {
            sender.sendMessage(MessageUtils.getMessage("stafflog.apply.invalid-id", sender));
            return;
        }

        // Apply checks only the URL, not the enabled flag that the send path also checks.
        String apiUrl = plugin.getConfig().getString("cloudflare.api-url", "");
        if (apiUrl.isEmpty()) {
            sender.sendMessage(MessageUtils.getMessage("stafflog.error.api-not-configured", sender));
            return;
        }

        sender.sendMessage(MessageUtils.getMessage("stafflog.apply.applying", sender));

        // A false result logs nothing here and sends nothing from this method.
        webManager.applyFromWebEditor(sender, id).thenAccept(success -> {
            if (success) {
                plugin.getLogger().info("StaffLog configuration applied successfully from ID: " + id);
            }
        }).exceptionally(throwable -> {
            // sendMode false makes a 404 report the id as not found.
            sendAsyncError(sender, throwable, false);
            return null;
        });
    }

    private void handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("jalveza.reload")) {
            sender.sendMessage(MessageUtils.getMessage("general.no-permission", sender));
            return;
        }

        // The plugin config is reloaded before the web manager refreshes, so any settings it reads
        // from getConfig are the new ones.
        plugin.reloadConfig();
        MessageUtils.reload();
        webManager.reloadConfiguration();

        sender.sendMessage(MessageUtils.getMessage("general.reload-success", sender));
        plugin.getLogger().info("StaffLog configuration reloaded by: " + sender.getName());
    }

    private void handleHelpCommand(CommandSender sender) {
        sender.sendMessage("");
        sender.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "≡ " + ChatColor.YELLOW + ChatColor.BOLD + "StaffLog - " + MessageUtils.getMessage("help.title", sender));
        sender.sendMessage("");
        sender.sendMessage(ChatColor.GRAY + MessageUtils.getMessage("help.available-commands", sender) + ":");
        sender.sendMessage("");

        // Only the commands the sender has permission for are listed; the help line itself is
        // always shown.
        if (sender.hasPermission("jalveza.use")) {
            sender.sendMessage(ChatColor.YELLOW + "/stafflog " + ChatColor.GRAY + "- " + ChatColor.WHITE + MessageUtils.getMessage("help.description.main", sender));
            sender.sendMessage(ChatColor.YELLOW + "/stafflog apply <id> " + ChatColor.GRAY + "- " + ChatColor.WHITE + MessageUtils.getMessage("help.description.apply", sender));
        }

        if (sender.hasPermission("jalveza.reload")) {
            sender.sendMessage(ChatColor.YELLOW + "/stafflog reload " + ChatColor.GRAY + "- " + ChatColor.WHITE + MessageUtils.getMessage("help.description.reload", sender));
        }

        sender.sendMessage(ChatColor.YELLOW + "/stafflog help " + ChatColor.GRAY + "- " + ChatColor.WHITE + MessageUtils.getMessage("help.description.help", sender));
        sender.sendMessage("");
        sender.sendMessage(ChatColor.GRAY + MessageUtils.getMessage("help.system-info", sender) + ":");
        sender.sendMessage(ChatColor.GRAY + " • API: " + ChatColor.AQUA + "https://backend.example");
        sender.sendMessage(ChatColor.GRAY + " • Web: " + ChatColor.AQUA + "https://dashboard.example");
        sender.sendMessage("");
    }

    /**
     * Picks a message by searching the failure text for substrings in a fixed order, first match
     * wins: "HTTP 404 Timeout" gives the not-found message, and "Connection timed out" misses both
     * "timeout" checks but contains "Connection", so it reports no internet. When the failure
     * arrives wrapped in a CompletionException, its message is the cause's toString, so class
     * names such as SocketTimeoutException also match "Timeout".
     */
    private void sendAsyncError(CommandSender sender, Throwable throwable, boolean sendMode) {
        String errorMessage = throwable != null ? throwable.getMessage() : null;
        if (errorMessage == null) {
            sender.sendMessage(MessageUtils.getMessage("stafflog.error.unknown", sender));
            return;
        }

        if (errorMessage.contains("404")) {
            sender.sendMessage(MessageUtils.getMessage(sendMode ? "stafflog.error.worker-not-found" : "stafflog.apply.id-not-found", sender));
        } else if (errorMessage.contains("timeout") || errorMessage.contains("Timeout")) {
            sender.sendMessage(MessageUtils.getMessage("stafflog.error.connection-timeout", sender));
        } else if (errorMessage.contains("Connection") || errorMessage.contains("Network")) {
            sender.sendMessage(MessageUtils.getMessage("stafflog.error.no-internet", sender));
        } else if (errorMessage.contains("403") || errorMessage.contains("Forbidden")) {
            sender.sendMessage(MessageUtils.getMessage("stafflog.error.forbidden", sender));
        } else if (errorMessage.contains("500") || errorMessage.contains("Internal")) {
            sender.sendMessage(MessageUtils.getMessage("stafflog.error.server-error", sender));
        } else {
            sender.sendMessage(MessageUtils.getMessage("stafflog.error.unknown", sender));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Only the first argument is completed; apply ids get no suggestions.
            List<String> subCommands = Arrays.asList("apply", "reload", "help");
            // "reload" is offered to holders of jalveza.use as well, and all three
            // subcommands are offered to reload-only holders. Execution still checks permissions
            // separately.
            if (sender.hasPermission("jalveza.use") || sender.hasPermission("jalveza.reload")) {
                StringUtil.copyPartialMatches(args[0], subCommands, completions);
            }
            Collections.sort(completions);
        }

        return completions;
    }
}
