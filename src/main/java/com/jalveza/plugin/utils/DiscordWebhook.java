/*
 * Builds a JSON payload from text content and a list of embeds and POSTs it to a Discord webhook
 * URL. Callers set the content and add embeds, then call execute, which serialises both with Gson,
 * sends them as UTF-8 JSON and checks the status code. EmbedObject is a chained builder whose
 * toJson writes only the fields that were set.
 */
package com.jalveza.plugin.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a message with optional embeds to a Discord webhook URL. execute() blocks, so callers run
 * it off the main thread.
 */
public class DiscordWebhook {

    private final String url;
    private String content;
    /**
     * Sent in the order they were added, as the payload's "embeds" array.
     */
    private final List<EmbedObject> embeds = new ArrayList<>();

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void addEmbed(EmbedObject embed) {
        embeds.add(embed);
    }

    /**
     * Sends nothing when there is neither content nor an embed; throws IOException when the
     * request fails or Discord answers with a status outside 2xx.
     */
    public void execute() throws IOException {
        if ((content == null || content.isEmpty()) && embeds.isEmpty()) {
            return;
        }

        JsonObject json = new JsonObject();
        // Empty content is left out of the payload rather than sent as an empty string.
        if (content != null && !content.isEmpty()) {
            json.addProperty("content", content);
        }
        if (!embeds.isEmpty()) {
            JsonArray array = new JsonArray();
            for (EmbedObject embed : embeds) {
                array.add(embed.toJson());
            }
            json.add("embeds", array);
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Both timeouts are 10 seconds, so an unreachable or silent host makes execute fail
            // with an IOException instead of blocking indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", "JalveZa-Webhook");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // For status 400 or above the body is only available from the error stream, which may
            // be null; the body is read fully and closed before the status is judged.
            InputStream response = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (response != null) {
                response.readAllBytes();
                response.close();
            }
            // Any status outside 200-299 throws, including 1xx and 3xx answers.
            if (code < 200 || code >= 300) {
                throw new IOException("Discord webhook answered HTTP " + code);
            }
        } finally {
            // Runs whether the request succeeds or throws.
            connection.disconnect();
        }
    }

    /**
     * Each setter returns this, so an embed can be built in one chain; fields that are never set
     * stay null and are left out of the JSON.
     */
    public static class EmbedObject {
        private String title;
        private String description;
        private String url;
        private Color color;
        private String footerText;
        private String footerIcon;

        public EmbedObject setTitle(String title) {
            this.title = title;
            return this;
        }

        public EmbedObject setDescription(String description) {
            this.description = description;
            return this;
        }

        public EmbedObject setUrl(String url) {
            this.url = url;
            return this;
        }

        public EmbedObject setColor(Color color) {
            this.color = color;
            return this;
        }

        public EmbedObject setFooter(String text, String icon) {
            this.footerText = text;
            this.footerIcon = icon;
            return this;
        }

        private JsonObject toJson() {
            JsonObject json = new JsonObject();
            if (title != null) json.addProperty("title", title);
            if (description != null) json.addProperty("description", description);
            if (url != null) json.addProperty("url", url);
            // getRGB puts the alpha in the top byte, and the mask keeps only the 24-bit RGB that
            // Discord expects: opaque red gives 0xFFFF0000, masked to 0xFF0000 (16711680).
            if (color != null) json.addProperty("color", color.getRGB() & 0xFFFFFF);
            if (footerText != null) {
                JsonObject footer = new JsonObject();
                footer.addProperty("text", footerText);
                // The footer is written only when it has text; an icon set without text is
                // dropped.
                if (footerIcon != null) footer.addProperty("icon_url", footerIcon);
                json.add("footer", footer);
            }
            return json;
        }
    }
}
