/*
 * Clears chat for the server by broadcasting 100 blank lines, then announces who did it and
 * confirms to the sender. If a Discord webhook URL is configured, a notice is posted from an
 * asynchronous task, as an embed or plain text depending on config. The clearchat-specific URL
 * wins over the global one, and "none" or an empty value turns posting off.
 */
package com.jalveza.plugin.commands;

import com.jalveza.plugin.managers.ConfigManager;
import com.jalveza.plugin.utils.ConsoleUtil;
import com.jalveza.plugin.utils.DiscordWebhook;

import java.awt.Color;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class ClearChatCommand implements CommandExecutor {

    private final Plugin plugin;
    private final ConfigManager configManager;

    public ClearChatCommand(Plugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("jalveza.clearchat")) {
            sender.sendMessage(configManager.getMessage("general.no-permission"));
            return true;
        }

        // The blank lines push earlier messages out of the visible chat window before the
        // announcement is shown.
        for (int i = 0; i < 100; i++) {
            Bukkit.broadcastMessage("");
        }
        String broadcaster = sender.getName();
        String message = configManager.getMessage("commands.clearchat.broadcast").replace("%player%", broadcaster);
        Bukkit.broadcastMessage(message);

        sender.sendMessage(configManager.getMessage("commands.clearchat.success").replace("%player%", broadcaster));

        String globalUrl = configManager.getConfig("config").getString("discord-webhook.url");
        String specificUrl = configManager.getConfig("config").getString("discord-webhook.urls.clearchat");
        // The specific URL is used only when it is non-null and non-empty, so specific "" with a
        // global URL set falls back to the global one.
        String webhookUrl = (specificUrl != null && !specificUrl.isEmpty()) ? specificUrl : globalUrl;

        if (webhookUrl != null && !webhookUrl.equalsIgnoreCase("none") && !webhookUrl.isEmpty()) {
            // These settings are read on the main thread and captured by the task below.
            boolean useEmbed = configManager.getConfig("config").getBoolean("discord-webhook.use-embed", true);
            // java.awt.Color(int) takes the low 24 bits as RGB, so the default 0xFF0000 is pure
            // red.
            int color = configManager.getConfig("config").getInt("discord-webhook.embed-color", 0xFF0000);
            
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                try {
                    DiscordWebhook webhook = new DiscordWebhook(webhookUrl);
                    if (useEmbed) {
                        DiscordWebhook.EmbedObject embed = new DiscordWebhook.EmbedObject()
                            .setTitle("Chat Limpiado")
                            .setDescription("**" + broadcaster + "** ha limpiado el chat.")
                            .setColor(new Color(color));
                        webhook.addEmbed(embed);
                    } else {
                        webhook.setContent("🧹 **ClearChat** | Le chat a été nettoyé par **" + broadcaster + "**.");
                    }
                    // The events flag is read inside the task, so the message is always built and
                    // this flag only decides whether it is sent.
                    if (configManager.getConfig("config").getBoolean("discord-webhook.events.clearchat", true)) {
                        webhook.execute();
                    }
                } catch (IOException e) {
                    ConsoleUtil.warn(plugin, "Failed to send Discord webhook: " + e.getMessage());
                }
            });
        }

        return true;
    }
}
