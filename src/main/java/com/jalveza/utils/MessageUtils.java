/*
 * Loads messages for every supported language into a static map keyed by language code, then
 * serves lookups for the configured language with a per-key fallback to English and a visible
 * marker when no language has the key. initialize must run first; reload rereads the language
 * setting and rebuilds all maps. Each language merges a bundled resource with an optional file at
 * the same path in the data folder, and English is topped up from built-in defaults.
 */
package com.jalveza.utils;

import com.jalveza.plugin.JalveZaPlugin;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Language message utility. Loads bundled and on-disk language files and
 * falls back to English for missing keys.
 */
public final class MessageUtils {

    /**
     * Only these codes are loaded; a configured language outside this list has no map, so
     * getMessage uses English for it.
     */
    private static final String[] SUPPORTED_LANGUAGES = {"es", "en", "fr", "de", "it", "pt", "nl", "pl", "ru", "vi"};

    private static JalveZaPlugin plugin;
    private static String currentLanguage = "en";
    /**
     * Maps a language code to flat dotted keys and their raw text, before color conversion.
     */
    private static final Map<String, Map<String, String>> allMessages = new HashMap<>();

    private MessageUtils() {
    }

    public static synchronized void initialize(JalveZaPlugin pluginInstance) {
        plugin = pluginInstance;
        reload();
    }

    public static synchronized void reload() {
        // Does nothing before initialize has set the plugin.
        if (plugin == null) {
            return;
        }

        // The setting is trimmed and lower-cased, so " FR " selects "fr".
        currentLanguage = plugin.getConfig().getString("general.language", "en").trim().toLowerCase();

        loadAllLanguages();
    }

    private static void loadAllLanguages() {
        // Cleared first so keys removed from files since the last reload do not linger.
        allMessages.clear();

        for (String lang : SUPPORTED_LANGUAGES) {
            try {
                Map<String, String> messages = loadLanguageMessages(lang);
                allMessages.put(lang, messages);
            } catch (Exception e) {
                // A language that throws here is left out of the map, and lookups for it fall back
                // to English.
                plugin.getLogger().warning("Error loading language file: " + lang + " - " + e.getMessage());
            }
        }

        // computeIfAbsent guarantees an English map even if its load failed; putIfAbsent keeps
        // file values and adds defaults only for keys no file defines.
        Map<String, String> englishMessages = allMessages.computeIfAbsent("en", ignored -> new HashMap<>());
        getDefaultEnglishMessages().forEach(englishMessages::putIfAbsent);
    }

    private static Map<String, String> loadLanguageMessages(String lang) {
        Map<String, String> messages = new HashMap<>();

        String resourcePath = "lang/message_" + lang + ".yml";
        // The bundled resource is read first; a disk file at the same relative path is merged
        // after, so its values override bundled ones key by key while bundled keys it lacks
        // remain.
        try (InputStream resource = plugin.getResource(resourcePath)) {
            if (resource != null) {
                FileConfiguration bundledConfig = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(resource, StandardCharsets.UTF_8));
                loadFlatStringKeys(bundledConfig, messages);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error loading bundled language file: " + lang + " - " + e.getMessage());
        }

        File langFile = new File(plugin.getDataFolder(), resourcePath);
        if (langFile.exists()) {
            FileConfiguration diskConfig = YamlConfiguration.loadConfiguration(langFile);
            loadFlatStringKeys(diskConfig, messages);
        }

        return messages;
    }

    private static void loadFlatStringKeys(FileConfiguration config, Map<String, String> target) {
        // getKeys(true) walks nested sections, giving dotted paths like "stafflog.apply.success";
        // section nodes and non-string values are skipped, so only leaf strings are stored.
        for (String key : config.getKeys(true)) {
            if (!config.isString(key)) {
                continue;
            }

            String value = config.getString(key);
            if (value != null) {
                target.put(key, value);
            }
        }
    }

    public static String getMessage(String key, CommandSender sender) {
        // Lookup order: the current language's map, or English if that map is absent; then, for a
        // key missing in another language, English. With "fr" set and a key only in English, the
        // English text is returned; a key found nowhere yields "§c[Message not found: key]".
        Map<String, String> messages = allMessages.get(currentLanguage);
        if (messages == null) {
            messages = allMessages.get("en");
        }

        String message = messages != null ? messages.get(key) : null;

        if (message == null && !"en".equals(currentLanguage)) {
            Map<String, String> englishMessages = allMessages.get("en");
            message = englishMessages != null ? englishMessages.get(key) : null;
        }

        if (message == null) {
            return formatColors("&c[Message not found: " + key + "]");
        }

        return formatColors(message);
    }

    public static String getMessage(String key, CommandSender sender, Map<String, String> placeholders) {
        String message = getMessage(key, sender);

        // Placeholders are replaced after color conversion, so an "&" inside a value stays
        // literal, and null values become empty text. With {time} mapped to "5", "wait {time}
        // seconds" becomes "wait 5 seconds".
        if (placeholders != null && !placeholders.isEmpty()) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                message = message.replace("{" + entry.getKey() + "}", value);
            }
        }

        return message;
    }

    public static String getMessage(String key, CommandSender sender, String... params) {
        String message = getMessage(key, sender);

        // params[0] replaces every "{0}", params[1] every "{1}", and so on.
        for (int i = 0; i < params.length; i++) {
            message = message.replace("{" + i + "}", params[i]);
        }

        return message;
    }

    private static String formatColors(String message) {
        if (message == null) {
            return "";
        }
        // Turns every "&" into the section sign used as a color prefix, so "&cHi" becomes "§cHi".
        return message.replace("&", "§");
    }

    /**
     * These texts already use "§" and are added only where no loaded English file defines the key.
     */
    private static Map<String, String> getDefaultEnglishMessages() {
        Map<String, String> messages = new HashMap<>();

        messages.put("general.no-permission", "§cYou do not have permission to use this command.");
        messages.put("general.player-not-found", "§cPlayer not found.");
        messages.put("general.self-action-error", "§cYou cannot perform this action on yourself.");
        messages.put("general.must-be-player", "§cThis command can only be executed by a player.");
        messages.put("general.cooldown", "§cYou must wait {time} seconds before using this again.");
        messages.put("general.reload-success", "§aConfiguration reloaded successfully!");
        messages.put("general.reload-error", "§cError reloading configuration.");

        messages.put("stafflog.error.api-not-configured", "§c Cloudflare API URL is not configured. Contact an administrator.");
        messages.put("stafflog.error.integration-disabled", "§c Web integration is disabled in the configuration.");
        messages.put("stafflog.error.worker-not-found", "§c Could not find the web server. Verify the Worker is active.");
        messages.put("stafflog.error.connection-timeout", "§c Connection timeout. The server took too long to respond.");
        messages.put("stafflog.error.no-internet", "§c No internet connection. Check the server's connection.");
        messages.put("stafflog.error.forbidden", "§c Access denied. Check API credentials.");
        messages.put("stafflog.error.server-error", "§c Internal server error. Try again later.");
        messages.put("stafflog.error.unknown", "§c Unknown error. Contact an administrator.");
        messages.put("stafflog.error.unknown-subcommand", "§c Unknown subcommand. Use §f/stafflog help");

        messages.put("stafflog.sending-data", "§e Sending data to web editor...");
        messages.put("stafflog.success", "§a Data sent successfully. ID: §b{id}");
        messages.put("stafflog.click-here", "§e§l[Click here to open panel]");

        messages.put("stafflog.apply.invalid-id", "§c Invalid ID. Must be a valid web editor ID.");
        messages.put("stafflog.apply.id-not-found", "§c No configuration found with this ID.");
        messages.put("stafflog.apply.applying", "§e Applying configuration from web editor...");
        messages.put("stafflog.apply.success", "§a Configuration applied successfully.");
        messages.put("stafflog.apply.error", "§c Error during configuration application.");

        messages.put("help.title", "Help");
        messages.put("help.available-commands", "Available commands");
        messages.put("help.description.main", "Open web editor");
        messages.put("help.description.apply", "Apply changes from editor");
        messages.put("help.description.reload", "Reload configuration");
        messages.put("help.description.help", "Show this help");
        messages.put("help.system-info", "Web Editor System");

        return messages;
    }
}
