/*
 * Turns mining and low-TPS events into staff alerts. Each public method fills a configured message
 * template and sends it in chat to online players who have the alerts permission or operator
 * status. It then passes a title, a Markdown-style description and a color to the Discord sender.
 * The Discord path reads the main config on every call, checks the global toggle, the per-type
 * toggle and the webhook URL, and posts an embed from an asynchronous scheduler task.
 */
package com.jalveza.plugin.managers;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.ConsoleUtil;
import com.jalveza.plugin.utils.DiscordWebhook;

import java.awt.Color;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class AlertManager {
    private final JalveZaPlugin plugin;

    public AlertManager(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    public void sendMiningAlert(Player player, String material, int amount) {
        // The material is lowercased to form the key, so "DIAMOND" and "diamond" both look up
        // alerts.mining.diamond.
        String messageKey = "alerts.mining." + material.toLowerCase();
        String message = plugin.getConfigManager().getMessage(messageKey);

        // Fallback to diamond if specific material not defined
        if (message == null || message.isEmpty() || message.startsWith("§cMessage not found")) {
            // getMessage never returns null; a missing key yields a "Message not found" string.
            message = plugin.getConfigManager().getMessage("alerts.mining.diamond");
        }

        message = message.replace("{player}", player.getName())
                .replace("{amount}", String.valueOf(amount));

        broadcastToStaff(message);

        // Discord Alert
        sendDiscordAlert("Mining Alert", "**Player:** " + player.getName() + "\n" +
                "**Material:** " + material + "\n" +
                "**Amount (last min):** " + amount,
                Color.ORANGE);
    }

    public void sendLagAlert(double tps) {
        // The template's {tps} is filled with the value rounded to two decimals (19.456 gives
        // 19.46), and the Discord text uses the same formatting.
        String message = plugin.getConfigManager().getMessage("alerts.lag.low-tps")
                .replace("{tps}", String.format("%.2f", tps));

        broadcastToStaff(message);

        // Discord Alert
        sendDiscordAlert("Lag Alert",
                "**Server TPS is low!**\n" +
                        "**TPS:** " + String.format("%.2f", tps),
                Color.RED);
    }

    private void broadcastToStaff(String message) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Operators receive alerts even without the jalveza.alerts.view permission.
            if (p.hasPermission("jalveza.alerts.view") || p.isOp()) {
                p.sendMessage(message);
            }
        }
    }

    private void sendDiscordAlert(String title, String description, Color color) {
        FileConfiguration config = plugin.getConfigManager().getConfig("config");
        if (!config.getBoolean("discord.enabled"))
            return;

        // Check specific alert toggle
        String alertType = title.toLowerCase().contains("mining") ? "mining" : "lag";
        // The type comes from the title text: "Mining Alert" maps to mining, and every other
        // title, including "Lag Alert", maps to lag. A missing per-type toggle counts as enabled.
        if (!config.getBoolean("discord.alerts." + alertType, true))
            return;

        String webhookUrl = config.getString("discord.webhook-url");
        // Sending stops when the URL is absent, empty or contains "...", so no task is scheduled
        // for such a setting.
        if (webhookUrl == null || webhookUrl.isEmpty() || webhookUrl.contains("..."))
            return;

        // Run async to avoid lagging the server thread
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // The webhook and embed are built inside the task, so the network call in execute runs
            // off the server thread, using the title, description and color captured from the
            // caller.
            DiscordWebhook webhook = new DiscordWebhook(
                    webhookUrl);
            webhook.addEmbed(new DiscordWebhook.EmbedObject()
                    .setTitle(title)
                    .setDescription(description)
                    .setColor(color)
                    .setFooter("JalveZa Alert System", null));

            try {
                webhook.execute();
            } catch (IOException e) {
                // A failed post is only logged as a warning; by then the chat broadcast has
                // already gone out.
                ConsoleUtil.warn(plugin,
                        "Failed to send Discord webhook: " + e.getMessage());
            }
        });
    }
}
