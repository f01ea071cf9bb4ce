package com.jalveza.plugin.utils;

import com.jalveza.plugin.JalveZaPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

/**
 * Asks the update API for the latest version of the plugin's resource. The API's base URL is
 * "update-checker.url"; the request is GET {@code <url>/<resourceId>} and the answer is the plain
 * version text. An empty URL turns the check off.
 */
public class UpdateChecker {

    private final JalveZaPlugin plugin;
    private final int resourceId;

    public UpdateChecker(JalveZaPlugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    public void checkForUpdates() {
        String baseUrl = plugin.getConfig().getString("update-checker.url", "");
        // A null or blank URL turns the check off.
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            return;
        }
        // Trailing slashes are dropped so there is exactly one separator. Example: "base//" with
        // id 42 gives "base/42".
        String requestUrl = baseUrl.trim().replaceAll("/+$", "") + "/" + resourceId;
        // Read here, before the task is scheduled.
        String current = plugin.getDescription().getVersion();

        // The request runs off the main thread so a slow API cannot hold up the start.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                String latest = fetchLatestVersion(requestUrl);
                // Any different text counts as an update, even an older version. The comparison
                // ignores case, and an empty answer is ignored.
                if (!latest.isEmpty() && !latest.equalsIgnoreCase(current)) {
                    ConsoleUtil.warn(plugin, "A new version of JalveZa is available: " + latest + " (running " + current + ").");
                }
            } catch (IOException e) {
                ConsoleUtil.warn(plugin, "Could not check for updates: " + e.getMessage());
            }
        });
    }

    private String fetchLatestVersion(String requestUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            connection.setRequestMethod("GET");
            // Both timeouts are 5 s, in milliseconds.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "JalveZa-UpdateChecker");
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("update API answered HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                // Trimmed so a trailing newline in the answer does not count as a different
                // version.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } finally {
            connection.disconnect();
        }
    }
}
