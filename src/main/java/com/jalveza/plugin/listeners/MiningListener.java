/*
 * Counts how many of each watched block type every player breaks within a time window, and raises
 * an alert when a count reaches a configured threshold. The break handler filters out cancelled
 * breaks, players with the bypass permission or in creative mode, disabled alerts and unwatched
 * blocks, then updates the two maps holding counts and window starts. An alert formats a
 * configured message, broadcasts it to staff locally and across the network when a network
 * listener exists, and then hands off to a webhook sender that posts off the main thread. Config
 * values are looked up on each event rather than cached.
 */
package com.jalveza.plugin.listeners;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.ColorUtils;
import com.jalveza.plugin.utils.ConsoleUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class MiningListener implements Listener {

    private final JalveZaPlugin plugin;
    /**
     * Per player, the break counts of each material within the current window; these are reset
     * together with the window start held in lastReset.
     */
    private final Map<UUID, Map<Material, Integer>> miningCounts = new HashMap<>();
    private final Map<UUID, Long> lastReset = new HashMap<>();

    public MiningListener(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Breaks that another handler already cancelled are not counted.
        if (event.isCancelled())
            return;

        Player player = event.getPlayer();
        // The game mode is compared by its enum name, so only creative mode is exempt; survival,
        // adventure and spectator are still counted.
        if (player.hasPermission("jalveza.alerts.bypass") || player.getGameMode().toString().equals("CREATIVE")) {
            return;
        }

        Material blockType = event.getBlock().getType();
        FileConfiguration config = plugin.getConfigManager().getConfig("config");

        if (!config.getBoolean("mining-alerts.enabled", true))
            return;

        List<String> watchedBlocks = config.getStringList("mining-alerts.watched-blocks");
        // Matching uses the exact material name, so a config entry must be written like
        // "DIAMOND_ORE", in the same case.
        if (!watchedBlocks.contains(blockType.name()))
            return;

        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        // The interval is configured in seconds; the default of 60 becomes 60000 ms.
        int interval = config.getInt("mining-alerts.check-interval", 60) * 1000;

        // The window is fixed, not sliding. On a player's first watched break the default of 0
        // makes the difference exceed any interval, which starts the window. Once the interval has
        // passed, the counts for all of the player's materials are dropped at once.
        if (now - lastReset.getOrDefault(uuid, 0L) > interval) {
            miningCounts.remove(uuid);
            lastReset.put(uuid, now);
        }

        miningCounts.putIfAbsent(uuid, new HashMap<>());
        Map<Material, Integer> playerCounts = miningCounts.get(uuid);

        int currentCount = playerCounts.getOrDefault(blockType, 0) + 1;
        playerCounts.put(blockType, currentCount);

        int threshold = config.getInt("mining-alerts.threshold", 10);

        // Alert at the threshold, then only on every fifth block after it
        if (currentCount >= threshold && (currentCount % 5 == 0 || currentCount == threshold)) {
            sendAlert(player, blockType, currentCount);
        }
    }

    private void sendAlert(Player miner, Material block, int count) {
        String configServerName = plugin.getConfigManager().getConfig("config").getString("server-name", Bukkit.getServer().getName());
        // A configured server name that is missing or empty falls back to the server's own name.
        String serverName = (configServerName != null && !configServerName.isEmpty()) ? configServerName : Bukkit.getServer().getName();

        boolean proxyActive = plugin.getConfigManager().getConfig("config").getBoolean("proxy.enabled", false);

        String key = proxyActive ? "alerts.mining.alert-proxy" : "alerts.mining.alert-local";

        String message = plugin.getConfigManager().getMessage(key);

        // Null, or the lookup's not-found text, selects a built-in message that matches the proxy
        // or local variant.
        if (message == null || message.startsWith("§cMessage not found")) {
            message = proxyActive
                    ? "&e[%server%] &c[X-Ray] %player% is mining %block%."
                    : "&c[X-Ray] %player% is mining %block%.";
        }

        // Both %name% and {name} placeholder styles are filled in; the count is available only as
        // {amount}.
        message = message.replace("%server%", serverName)
                .replace("%player%", miner.getName())
                .replace("%block%", block.name())
                .replace("{player}", miner.getName())
                .replace("{block}", block.name())
                .replace("{amount}", String.valueOf(count));

        String formattedMessage = ColorUtils.translate(message);

        // Local Alert + Network Broadcast
        if (plugin.getConfigManager().getConfig("config").getBoolean("mining-alerts.alert-staff", true)) {
            // Only players holding the view permission receive the local broadcast. The webhook
            // below is sent whether or not staff alerts are enabled.
            plugin.broadcastStaffMessage("jalveza.alerts.view", formattedMessage, false);

            // Proxy Broadcast
            if (plugin.getStaffNetworkMessageListener() != null) {
                plugin.getStaffNetworkMessageListener().sendStaffBroadcast("jalveza.alerts.view", formattedMessage,
                        false);
            }
        }

        // Send Webhook
        sendWebhook(miner, block, count);
    }

    private void sendWebhook(Player miner, Material block, int count) {
        org.bukkit.configuration.file.FileConfiguration config = plugin.getConfigManager().getConfig("config");
        String globalUrl = config.getString("discord-webhook.url");
        String specificUrl = config.getString("discord-webhook.urls.mining");
        // A mining-specific URL, when set and non-empty, overrides the global webhook URL.
        String url = (specificUrl != null && !specificUrl.isEmpty()) ? specificUrl : globalUrl;

        // A missing, empty or "none" URL (in any case) turns the webhook off.
        if (url == null || url.equalsIgnoreCase("none") || url.isEmpty())
            return;
        if (!config.getBoolean("discord-webhook.events.mining", true))
            return;

        boolean useEmbed = config.getBoolean("discord-webhook.use-embed", true);
        int color = config.getInt("discord-webhook.embed-color", 0xFF0000);
        String title = config.getString("discord-webhook.messages.mining.title", "Mining Alert");
        String description = config.getString("discord-webhook.messages.mining.description",
                "**{player}** mining **{ore}** (Count: **{amount}**)");
        String content = config.getString("discord-webhook.messages.mining.content",
                "Mining Alert: **{player}** - **{ore}** - **{amount}**");

        // Unlike the chat alert, the webhook text uses {ore} for the block name.
        description = description.replace("{player}", miner.getName())
                .replace("{ore}", block.name())
                .replace("{amount}", String.valueOf(count));

        content = content.replace("{player}", miner.getName())
                .replace("{ore}", block.name())
                .replace("{amount}", String.valueOf(count));

        // The lambda needs effectively final values, and description and content were reassigned
        // above.
        String finalDescription = description;
        String finalContent = content;
        // The HTTP request runs on a scheduler worker thread, so it does not hold up the main
        // server thread.
        org.bukkit.Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                com.jalveza.plugin.utils.DiscordWebhook webhook = new com.jalveza.plugin.utils.DiscordWebhook(
                        url);
                // Only one payload is sent: an embed when use-embed is on, otherwise plain
                // content.
                if (useEmbed) {
                    com.jalveza.plugin.utils.DiscordWebhook.EmbedObject embed = new com.jalveza.plugin.utils.DiscordWebhook.EmbedObject()
                            .setTitle(title)
                            .setDescription(finalDescription)
                            .setColor(new java.awt.Color(color));

                    webhook.addEmbed(embed);
                } else {
                    webhook.setContent(finalContent);
                }
                webhook.execute();
            } catch (Exception e) {
                ConsoleUtil.warn(plugin, "Failed to send mining webhook: " + e.getMessage());
            }
        });
    }
}
