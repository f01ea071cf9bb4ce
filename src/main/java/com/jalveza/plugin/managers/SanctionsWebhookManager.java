/*
 * Sends one Discord webhook message per sanction, configured by sanctions-webhooks.yml. The
 * constructor copies the bundled default file if it is missing, loads it once, and fixes the
 * global enabled and use-embed flags; later edits to the file do not reach an existing instance.
 * sendSanction picks the subsection named by the sanction's key, resolves the URL, fills
 * placeholders in title, description and content, and posts through DiscordWebhook.
 */
package com.jalveza.plugin.managers;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.ConsoleUtil;
import com.jalveza.plugin.utils.DiscordWebhook;

import java.awt.Color;
import java.io.File;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class SanctionsWebhookManager {

        public enum SanctionType {
            /**
             * Each key names the config subsection read for that type, so BANIP reads
             * sanctions-webhook.banip.
             */
            BAN("ban"), MUTE("mute"), KICK("kick"), WARN("warn"), UNBAN("unban"), UNMUTE("unmute"), UNWARN("unwarn"), BANIP("banip");
            private final String key;
            SanctionType(String key) { this.key = key; }
            public String getKey() { return key; }
        }

    private final JalveZaPlugin plugin;
    private final FileConfiguration config;
    private final boolean enabled;
    private final boolean useEmbed;

    public SanctionsWebhookManager(JalveZaPlugin plugin) {
        this.plugin = plugin;
        this.config = loadConfig();
        if (config == null) {
            this.enabled = false;
            this.useEmbed = false;
        } else {
            this.enabled = config.getBoolean("sanctions-webhook.enabled", false);
            this.useEmbed = config.getBoolean("sanctions-webhook.use-embed", true);
        }
    }

    private FileConfiguration loadConfig() {
        File file = new File(plugin.getDataFolder(), "sanctions-webhooks.yml");
        if (!file.exists()) {
            // save default embedded file
            plugin.saveResource("sanctions-webhooks.yml", false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    public void sendSanction(SanctionType type, String target, String staff, String reason, String duration, String id, String url) {
        if (!enabled) return;
        if (type == null) return;
        String sectionPath = "sanctions-webhook." + type.getKey();
        ConfigurationSection section = config.getConfigurationSection(sectionPath);
        if (section == null) return;
        // A section without an enabled entry counts as enabled.
        if (!section.getBoolean("enabled", true)) return;

        String webhookUrl = url;
        if (webhookUrl == null || webhookUrl.isEmpty()) {
            // A URL passed by the caller wins; otherwise webhook-url, then url, and with neither
            // set the method returns without sending.
            webhookUrl = section.getString("webhook-url", section.getString("url", ""));
        }
        if (webhookUrl == null || webhookUrl.isEmpty()) return;

        String title = section.getString("title", type.name());
        String description = section.getString("description", "");
        String content = section.getString("content", "");
        String linkUrl = section.getString("link", "");
        // Only a positive value sets the embed color, so a missing color or 0 leaves the embed
        // uncolored; for example 16711680 is read as 0xFF0000, which is red.
        int colorInt = section.getInt("color", 0);

        // replace placeholders
        description = replace(description, target, staff, reason, duration, id);
        content = replace(content, target, staff, reason, duration, id);
        title = replace(title, target, staff, reason, duration, id);

        try {
            DiscordWebhook webhook = new DiscordWebhook(webhookUrl);
            if (content != null && !content.isEmpty()) webhook.setContent(content);

            // With embeds off, only the content text is sent, and only if it is non-empty.
            if (useEmbed) {
                DiscordWebhook.EmbedObject embed = new DiscordWebhook.EmbedObject()
                        .setTitle(title)
                        .setDescription(description);
                if (linkUrl != null && !linkUrl.isEmpty()) embed.setUrl(linkUrl);
                if (colorInt > 0) {
                    embed.setColor(new Color(colorInt));
                }
                webhook.addEmbed(embed);
            }

            webhook.execute();

        } catch (Exception e) {
            // Any failure while building or posting is logged as a warning and never thrown to the
            // caller.
            ConsoleUtil.warn(plugin, "Failed to send sanctions webhook: " + e.getMessage());
        }
    }

    private String replace(String text, String target, String staff, String reason, String duration, String id) {
        if (text == null) return null;
        String out = text;
        // Null and empty values both fall back, so a missing duration renders as perm and a
        // missing id as a dash.
        out = out.replace("{target}", defaultString(target, "Unknown"));
        out = out.replace("{staff}", defaultString(staff, "Console"));
        out = out.replace("{reason}", defaultString(reason, "No reason specified"));
        out = out.replace("{duration}", defaultString(duration, "perm"));
        out = out.replace("{id}", defaultString(id, "-"));
        return out;
    }

    private String defaultString(String value, String def) {
        return (value != null && !value.isEmpty()) ? value : def;
    }
}
