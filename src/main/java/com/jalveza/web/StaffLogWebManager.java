/*
 * Uploads the plugin's recent action log together with a JSON copy of config.yml to a web-editor
 * backend, and pulls a config object back by id to write into config.yml. Both public methods
 * re-read the base URLs, run the blocking HTTP call from request on an async scheduler task, and
 * report through a CompletableFuture that completes exceptionally, via describe, when anything
 * fails. The apply path parses and flattens the JSON off the main thread with flatten and toValue,
 * then switches back to the main thread for applyValues, which saves the file and reloads the
 * managers that depend on it. apiUrl and editorUrl are shared state, rewritten by
 * reloadConfiguration before each request and again after each apply.
 */
package com.jalveza.web;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.ConsoleUtil;
import com.jalveza.utils.MessageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Talks to the StaffLog web-editor backend at "cloudflare.api-url": POST {@code <base>/create}
 * stores the action log and config.yml's values and answers {"id": ...}; GET
 * {@code <base>/data/<id>} gives back what the editor holds under that id. Failures complete the
 * futures exceptionally with the HTTP status (or "timeout"/"Connection") in the message, which
 * StaffLogCommand turns into user messages.
 */
public class StaffLogWebManager {

    /**
     * Caps how many recent actions go into one upload; it is passed straight to getRecentActions.
     */
    private static final int ACTION_LIMIT = 500;

    private final JalveZaPlugin plugin;
    private final Gson gson = new Gson();
    /**
     * Base URL with trailing slashes removed, so appending "/create" or "/data/" always yields
     * exactly one slash; an empty value makes both public methods fail at once.
     */
    private String apiUrl;
    private String editorUrl;

    public StaffLogWebManager(JalveZaPlugin plugin) {
        this.plugin = plugin;
        reloadConfiguration();
    }

    public void reloadConfiguration() {
        FileConfiguration config = plugin.getConfig();
        // Trims first and then strips every trailing slash, e.g. " base/api// " becomes
        // "base/api".
        apiUrl = config.getString("cloudflare.api-url", "").trim().replaceAll("/+$", "");
        // Kept exactly as written; when it is empty the upload still succeeds but no editor link
        // is sent.
        editorUrl = config.getString("cloudflare.editor-url", "").trim();
    }

    /**
     * Posts the data and completes with the id the backend gives; the sender is told the id and
     * gets a link to the editor.
     */
    public CompletableFuture<String> sendToWebEditor(CommandSender sender) {
        CompletableFuture<String> future = new CompletableFuture<>();
        // Re-read on every call, so an edited config.yml takes effect without a restart.
        reloadConfiguration();
        if (apiUrl.isEmpty()) {
            future.completeExceptionally(new IllegalStateException("cloudflare.api-url is not set"));
            return future;
        }
        // The config is read here on the main thread; the database and the network are used off it.
        JsonObject payload = new JsonObject();
        String serverName = plugin.getConfig().getString("server-name", "");
        // A blank server-name falls back to the server implementation's own name.
        payload.addProperty("server", serverName.isEmpty() ? Bukkit.getServer().getName() : serverName);
        payload.addProperty("version", plugin.getDescription().getVersion());
        payload.addProperty("created", System.currentTimeMillis());
        payload.add("config", sectionToJson(plugin.getConfig()));
        // Copied into locals so the async task uses this call's URLs even if reloadConfiguration
        // rewrites the fields while the task is running.
        String base = apiUrl;
        String editor = editorUrl;

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // The payload is built on the main thread and only this task adds to it
                // afterwards, so the database read happens off the main thread.
                payload.add("actions", gson.toJsonTree(plugin.getDatabaseManager().getRecentActions(ACTION_LIMIT)));
                String response = request("POST", base + "/create", payload.toString());
                // A body that is not a JSON object makes getAsJsonObject throw; the catch below
                // turns that into an exceptional completion, just like a missing or null id.
                JsonElement id = JsonParser.parseString(response).getAsJsonObject().get("id");
                if (id == null || id.isJsonNull()) {
                    throw new IOException("the backend answered without an id");
                }
                String editorId = id.getAsString();

                Map<String, String> placeholders = new LinkedHashMap<>();
                placeholders.put("id", editorId);
                sender.sendMessage(MessageUtils.getMessage("stafflog.success", sender, placeholders));
                if (!editor.isEmpty()) {
                    // The id is URL-encoded because it becomes a query value in the link.
                    String link = editor + "?id=" + URLEncoder.encode(editorId, StandardCharsets.UTF_8);
                    String clickText = MessageUtils.getMessage("stafflog.click-here", sender);
                    // Players get a clickable component that opens the link; the console and other
                    // senders get the text followed by the raw link.
                    if (sender instanceof Player) {
                        TextComponent component = new TextComponent(TextComponent.fromLegacyText(clickText));
                        component.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, link));
                        ((Player) sender).spigot().sendMessage(component);
                    } else {
                        sender.sendMessage(clickText + " " + link);
                    }
                }
                // Completes only after the messages are sent, so a failure while sending them
                // still completes the future exceptionally.
                future.complete(editorId);
            } catch (Exception e) {
                future.completeExceptionally(describe(e));
            }
        });
        return future;
    }

    /**
     * Fetches the editor's data under the id, writes each config value it carries into
     * config.yml, saves and reloads. The values are applied on the main thread.
     */
    public CompletableFuture<Boolean> applyFromWebEditor(CommandSender sender, String id) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        reloadConfiguration();
        if (apiUrl.isEmpty()) {
            future.completeExceptionally(new IllegalStateException("cloudflare.api-url is not set"));
            return future;
        }
        // The id is trimmed and URL-encoded so it stays a single path segment, e.g. "a/b" becomes
        // "a%2Fb". It must not be null, because trim would throw here, before any future is
        // returned.
        String url = apiUrl + "/data/" + URLEncoder.encode(id.trim(), StandardCharsets.UTF_8);

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // A null body makes request send a plain GET with no payload.
                JsonObject root = JsonParser.parseString(request("GET", url, null)).getAsJsonObject();
                if (!root.has("config") || !root.get("config").isJsonObject()) {
                    throw new IOException("the editor data holds no configuration");
                }
                // A LinkedHashMap keeps the JSON key order, so the values are set in the order the
                // editor sent them.
                Map<String, Object> values = new LinkedHashMap<>();
                flatten("", root.getAsJsonObject("config"), values);

                // Config writes and manager reloads run on the main thread through runTask. An
                // exception thrown here reaches the future as it is, without going through
                // describe.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    try {
                        applyValues(values);
                        sender.sendMessage(MessageUtils.getMessage("stafflog.apply.success", sender));
                        // The count is the number of leaf paths, e.g. {"a":{"b":1,"c":[1,2]}} is
                        // logged as 2 values.
                        ConsoleUtil.info(plugin, "StaffLog: applied " + values.size() + " config values from editor id " + id);
                        future.complete(true);
                    } catch (Exception e) {
                        future.completeExceptionally(e);
                    }
                });
            } catch (Exception e) {
                future.completeExceptionally(describe(e));
            }
        });
        return future;
    }

    /**
     * The same reload path as /jalveza reload: config files (ConfigManager.reload re-reads
     * config.yml), messages and staff items.
     */
    private void applyValues(Map<String, Object> values) {
        // Re-read first so keys added to the file since the start are kept when it is saved.
        plugin.reloadConfig();
        // Only the paths present in values are changed; other keys keep their file values, and
        // nothing is removed.
        FileConfiguration config = plugin.getConfig();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            config.set(entry.getKey(), entry.getValue());
        }
        plugin.saveConfig();
        // The save must come before this call, since the config manager reloads from the file that
        // was just written.
        plugin.getConfigManager().reload();
        MessageUtils.reload();
        // The staff manager reload is skipped when getStaffManager returns null.
        if (plugin.getStaffManager() != null) {
            plugin.getStaffManager().reload();
        }
        // Refreshes apiUrl and editorUrl, because the applied values may have changed them.
        reloadConfiguration();
    }

    /**
     * Walks only the immediate keys of each section and recurses into subsections, so the JSON
     * mirrors the YAML nesting. Other values go through Gson, and keys with null values are left
     * out.
     */
    private JsonObject sectionToJson(ConfigurationSection section) {
        JsonObject json = new JsonObject();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            if (value instanceof ConfigurationSection) {
                json.add(key, sectionToJson((ConfigurationSection) value));
            } else if (value != null) {
                json.add(key, gson.toJsonTree(value));
            }
        }
        return json;
    }

    /**
     * Turns nested objects into dotted config paths; arrays become lists, JSON null is skipped.
     */
    private void flatten(String prefix, JsonObject object, Map<String, Object> out) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // Builds the dotted path, e.g. prefix "mining-alerts" and key "threshold" give
            // "mining-alerts.threshold".
            String path = prefix.isEmpty() ? entry.getKey() : prefix + "." + entry.getKey();
            JsonElement value = entry.getValue();
            // Objects always recurse, so a map is never stored at this level; toValue's map branch
            // is reached only for objects nested inside arrays.
            if (value.isJsonObject()) {
                flatten(path, value.getAsJsonObject(), out);
            } else if (!value.isJsonNull()) {
                out.put(path, toValue(value));
            }
        }
    }

    /**
     * Converts a JSON element into a Java value that config.set accepts: List, LinkedHashMap,
     * Boolean, Integer, Long, Double or String.
     */
    private Object toValue(JsonElement element) {
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(toValue(item));
            }
            return list;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toValue(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonNull()) {
            // Reached only for null items inside arrays, which stay as null list elements.
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            // The number type is chosen from the literal's text: "3" becomes Integer 3,
            // "3000000000" becomes Long because it does not fit in an int, and "1.5" or "1e3"
            // becomes Double.
            if (text.contains(".") || text.contains("e") || text.contains("E")) {
                return primitive.getAsDouble();
            }
            long number = primitive.getAsLong();
            // The Object casts are needed: without them, numeric promotion in the ternary would
            // turn the int branch back into a long.
            return number == (int) number ? (Object) (int) number : (Object) number;
        }
        return primitive.getAsString();
    }

    /**
     * Makes one blocking HTTP call and returns the response body as UTF-8 text for any 2xx status.
     * It must only be called off the main thread.
     */
    private String request(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // A connect taking over 10 s or a read taking over 15 s throws SocketTimeoutException,
            // which describe rewords as a request timeout.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "JalveZa-StaffLog/" + plugin.getDescription().getVersion());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // The status is checked before reading, so a 404, for example, throws "HTTP 404 from
            // the web editor backend" instead of an error from getInputStream.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from the web editor backend");
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Disconnects in the finally block, on success and on every failure alike.
            connection.disconnect();
        }
    }

    /**
     * Gives timeouts and connection failures messages StaffLogCommand recognises.
     */
    private Exception describe(Exception e) {
        // Only timeouts, refused connections and unknown hosts are rewrapped, with the original
        // exception as the cause; every other exception is returned unchanged.
        if (e instanceof SocketTimeoutException) {
            return new IOException("Request timeout: " + e.getMessage(), e);
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new IOException("Connection failed: " + e.getMessage(), e);
        }
        return e;
    }
}
