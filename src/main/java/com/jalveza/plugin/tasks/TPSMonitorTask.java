/*
 * Each run reads the server TPS through reflection and compares it with tps-alerts.threshold. When
 * TPS is below the threshold and the cooldown since the last alert has passed, it messages
 * permitted players and posts to a Discord webhook. The lastAlert timestamp persists between runs
 * and is the only state that limits alert frequency.
 */
package com.jalveza.plugin.tasks;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.ColorUtils;
import com.jalveza.plugin.utils.ConsoleUtil;
import com.jalveza.plugin.utils.DiscordWebhook;

import java.awt.Color;
import java.lang.reflect.Field;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TPSMonitorTask extends BukkitRunnable {

    private final JalveZaPlugin plugin;
    /**
     * Starting at 0 means the first low reading alerts immediately. The value is updated only when
     * an alert is actually sent.
     */
    private long lastAlert = 0;

    public TPSMonitorTask(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        FileConfiguration config = plugin.getConfigManager().getConfig("config");
        // A missing key counts as enabled.
        if (!config.getBoolean("tps-alerts.enabled", true)) return;

        double tps = getTPS();
        double threshold = config.getDouble("tps-alerts.threshold", 18.0);

        if (tps < threshold) {
            long now = System.currentTimeMillis();
            // 60 seconds cooldown default
            long cooldown = config.getLong("tps-alerts.check-interval", 60) * 1000;

            // Tracing with check-interval 60 (60000 ms): after an alert at 0 s, a drop at 45 s is
            // skipped and one at 61 s alerts. Exactly 60000 ms is also skipped because the
            // comparison is strict.
            if (now - lastAlert > cooldown) {
                sendAlert(tps);
                lastAlert = now;
            }
        }
    }

    /**
     * The method calls getServer on the Bukkit server object, then reads its public recentTps
     * array and returns the first entry. Any failure returns 20.0, a healthy value, so no alert
     * fires when the reading cannot be taken.
     */
    private double getTPS() {
        try {
            Object server = Bukkit.getServer();
            Object nmsServer = server.getClass().getMethod("getServer").invoke(server);
            Field tpsField = nmsServer.getClass().getField("recentTps");
            double[] tps = (double[]) tpsField.get(nmsServer);
            return tps[0];
        } catch (Throwable t) {
            // ignore
        }
        return 20.0;
    }

    private void sendAlert(double tps) {
        String messageKey = "alerts.tps.alert";
        String defaultMsg = "&c[Alert] Low TPS: {tps}";

        String message = plugin.getConfigManager().getMessage(messageKey);
        
        // Only the English not-found prefix is checked here.
        if (message == null || message.startsWith("§cMessage not found")) {
            message = defaultMsg;
        }

        message = message.replace("{tps}", String.format("%.2f", tps));

        String formattedMessage = ColorUtils.translate(message);

        // Notify Staff
        if (plugin.getConfigManager().getConfig("config").getBoolean("tps-alerts.alert-staff", true)) {
            // Only holders of jalveza.alerts.view receive the chat alert, and only while
            // tps-alerts.alert-staff is true (the default).
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("jalveza.alerts.view")) {
                    p.sendMessage(formattedMessage);
                }
            }
        }

        // Discord Webhook
        sendWebhook(tps);
    }

    private void sendWebhook(double tps) {
        FileConfiguration config = plugin.getConfigManager().getConfig("config");

        String globalUrl = config.getString("discord-webhook.url");
        String specificUrl = config.getString("discord-webhook.urls.tps");

        // A non-empty TPS-specific URL takes precedence over the global one.
        String url = (specificUrl != null && !specificUrl.isEmpty()) ? specificUrl : globalUrl;

        // A URL of none in any letter case, an empty URL, or a missing URL disables the webhook.
        if (url == null || url.equalsIgnoreCase("none") || url.isEmpty()) return;

        boolean useEmbed = config.getBoolean("discord-webhook.use-embed", true);
        int color = config.getInt("discord-webhook.embed-color", 0xFF0000);

        // Discord messages are read from config.yml
        String title = config.getString("discord-webhook.messages.tps.title", "Low TPS Alert");
        // The {tps} placeholders are filled in with two decimals here, before the async hand-off.
        String description = config.getString("discord-webhook.messages.tps.description", "Server TPS dropped to **{tps}**.")
                .replace("{tps}", String.format("%.2f", tps));
        String content = config.getString("discord-webhook.messages.tps.content", "Low TPS Alert: **{tps}**")
                .replace("{tps}", String.format("%.2f", tps));

        // Every config read happens before this point, so the async task only uses captured
        // values.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                DiscordWebhook webhook = new DiscordWebhook(url);
                // The embed and the plain content are alternatives, so content is sent only when
                // embeds are off.
                if (useEmbed) {
                    DiscordWebhook.EmbedObject embed = new DiscordWebhook.EmbedObject()
                            .setTitle(title)
                            .setDescription(description)
                            .setColor(new Color(color));
                    webhook.addEmbed(embed);
                } else {
                    webhook.setContent(content);
                }
                webhook.execute();
            } catch (Exception e) {
                ConsoleUtil.warn(plugin, "Failed to send TPS webhook: " + e.getMessage());
            }
        });
    }
}
