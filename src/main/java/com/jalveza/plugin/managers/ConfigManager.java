/*
 * Keeps every YAML file the plugin uses in one map keyed by short names: the main config, the
 * active language under "messages", English under "messages_en", five menu files and the commands
 * file. Loading first copies bundled defaults into the data folder when a file is absent, then
 * reads each file from disk. Updating then compares each file on disk with its copy in the jar and
 * adds the missing keys, either by appending YAML text to the end or by rewriting the whole file,
 * and refreshes the map entry. The message getters read the "messages" entry, turn & color codes
 * into §, and add the configured prefix to ordinary messages.
 */
package com.jalveza.plugin.managers;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.ConsoleUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    private final JalveZaPlugin plugin;
    /**
     * Maps a short name to its loaded file: "config", "messages", "messages_en", "menus/<name>"
     * and "commands", plus "message_<lang>" entries added when a language file is merged.
     */
    private final Map<String, FileConfiguration> configs;

    /**
     * Set by updateFileWithMerge when any file gains keys during the current updateConfigs pass,
     * so that one summary line is logged.
     */
    private boolean configsUpdated;

    public ConfigManager(JalveZaPlugin plugin) {
        this.plugin = plugin;
        this.configs = new HashMap<>();
        // Loading must come first: it copies missing default files into the data folder, and the
        // merge step skips files that are not on disk. Merged files then replace the entries that
        // were just loaded.
        loadConfigs();
        updateConfigs();
    }

    public void loadConfigs() {
        // Main config
        plugin.saveDefaultConfig();
        configs.put("config", plugin.getConfig());

        // Load language based on config
        String lang = normalizeLanguage(plugin.getConfig().getString("general.language", "en"));
        loadLanguage(lang);

        // Menus
        loadMenus();

        // Commands
        loadCommandsConfig();
    }

    private void loadMenus() {
        File menuFolder = new File(plugin.getDataFolder(), "menus");
        if (!menuFolder.exists())
            menuFolder.mkdirs();

        saveResourceIfNotExists("menus/staff_list.yml");
        saveResourceIfNotExists("menus/player_list.yml");
        saveResourceIfNotExists("menus/notes.yml");
        saveResourceIfNotExists("menus/staff_detail.yml");
        saveResourceIfNotExists("menus/reports.yml");

        // Each entry is read from the data-folder copy rather than the jar, so edits made on the
        // server take precedence over the bundled defaults.
        configs.put("menus/staff_list", YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "menus/staff_list.yml")));
        configs.put("menus/player_list", YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "menus/player_list.yml")));
        configs.put("menus/notes", YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "menus/notes.yml")));
        configs.put("menus/staff_detail", YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "menus/staff_detail.yml")));
        configs.put("menus/reports", YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "menus/reports.yml")));
    }

    private void loadCommandsConfig() {
        File commandsFile = new File(plugin.getDataFolder(), "commands.yml");
        if (!commandsFile.exists()) {
            saveResourceIfNotExists("commands.yml");
        }
        configs.put("commands", YamlConfiguration.loadConfiguration(commandsFile));
    }

    private void loadLanguage(String lang) {
        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists())
            langFolder.mkdirs();

        // Save defaults if they don't exist
        saveResourceIfNotExists("lang/message_es.yml");
        saveResourceIfNotExists("lang/message_en.yml");
        saveResourceIfNotExists("lang/message_pt.yml");
        saveResourceIfNotExists("lang/message_fr.yml");
        saveResourceIfNotExists("lang/message_de.yml");
        saveResourceIfNotExists("lang/message_ru.yml");
        saveResourceIfNotExists("lang/message_pl.yml");
        saveResourceIfNotExists("lang/message_nl.yml");
        saveResourceIfNotExists("lang/message_it.yml");
        saveResourceIfNotExists("lang/message_vi.yml");

        // Only the file for the chosen language becomes "messages". If that file is missing on
        // disk despite the copy step above, English is used instead.
        File langFile = new File(plugin.getDataFolder(), "lang/message_" + lang + ".yml");
        if (!langFile.exists()) {
            ConsoleUtil.warn(plugin, "Language file " + lang + " not found, defaulting to en");
            langFile = new File(plugin.getDataFolder(), "lang/message_en.yml");
        }

        // We will handle "messages" as the primary messages config
        configs.put("messages", YamlConfiguration.loadConfiguration(langFile));

        // Always keep English loaded as well
        File enFile = new File(plugin.getDataFolder(), "lang/message_en.yml");
        configs.put("messages_en", YamlConfiguration.loadConfiguration(enFile));
    }

    private String normalizeLanguage(String lang) {
        // The value is trimmed and lowercased, so " FR " gives "fr". Null or blank returns "en"
        // without a warning, while a code outside the ten listed languages, such as "jp", logs a
        // warning and returns "en".
        if (lang == null || lang.trim().isEmpty())
            return "en";
        String v = lang.trim().toLowerCase();
        switch (v) {
            case "es":
            case "en":
            case "pt":
            case "fr":
            case "de":
            case "ru":
            case "pl":
            case "nl":
            case "it":
            case "vi":
                return v;
            default:
                ConsoleUtil.warn(plugin, "Unknown language '" + lang + "', defaulting to en");
                return "en";
        }
    }

    private void saveResourceIfNotExists(String resourcePath) {
        File file = new File(plugin.getDataFolder(), resourcePath);
        if (!file.exists()) {
            // With replace set to false, an existing copy is never overwritten, so edits on the
            // server survive every load.
            plugin.saveResource(resourcePath, false);
        }
    }

    public void updateConfigs() {
        // The flag is reset so the summary reflects only this pass. The files merged here are the
        // same set that loadConfigs copies into the data folder.
        configsUpdated = false;

        // Intentionamos actualizar de forma segura: Se une nueva config con la vieja
        // para que los comentarios críticos de arriba permanezcan, y se apeen donde
        // falten los nuevos campos agregados por actualización de versiones.
        updateFileWithMerge("config.yml");

        updateFileWithMerge("lang/message_es.yml");
        updateFileWithMerge("lang/message_en.yml");
        updateFileWithMerge("lang/message_pt.yml");
        updateFileWithMerge("lang/message_fr.yml");
        updateFileWithMerge("lang/message_de.yml");
        updateFileWithMerge("lang/message_ru.yml");
        updateFileWithMerge("lang/message_pl.yml");
        updateFileWithMerge("lang/message_nl.yml");
        updateFileWithMerge("lang/message_it.yml");
        updateFileWithMerge("lang/message_vi.yml");

        updateFileWithMerge("menus/staff_list.yml");
        updateFileWithMerge("menus/player_list.yml");
        updateFileWithMerge("menus/notes.yml");
        updateFileWithMerge("menus/staff_detail.yml");
        updateFileWithMerge("menus/reports.yml");

        updateFileWithMerge("commands.yml");

        if (configsUpdated) {
            ConsoleUtil.info(plugin,
                    "Configuration files were updated to include new options without losing your changes.");
        }
    }

    /**
     * Actualiza un archivo de configuración usando Append Merging.
     * Evade las actualizaciones destructivas que botan los comentarios de cada
     * línea.
     * Si detecta una nueva llave de config por defecto y falta en tu archivo, la
     * agrega puramente yaml al final, conservando tu estructura de arriba.
     */
    private void updateFileWithMerge(String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            // Si por algún motivo aún busca... no la crea aquí, ya sucedió en saveResourceIfNotExists
            return;
        }

        FileConfiguration fileConfig = YamlConfiguration.loadConfiguration(file);
        // Files with no bundled counterpart in the jar are left untouched.
        InputStream defConfigStream = plugin.getResource(fileName);
        if (defConfigStream == null)
            return;

        FileConfiguration defConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(defConfigStream, StandardCharsets.UTF_8));

        StringBuilder appended = new StringBuilder();
        boolean changed = false;
        boolean nested = false;

        // getKeys(true) walks every path with parents before their children. Once a missing parent
        // section is set below, its children already count as contained, so the whole section is
        // added as one block.
        for (String key : defConfig.getKeys(true)) {
            if (!fileConfig.contains(key)) {
                Object defValue = defConfig.get(key);

                // Ignorar objetos null de yaml directo
                if (defValue == null) continue;
                // Because of the |=, a single missing key under a top-level section the file
                // already has switches the whole file to a rewrite. For example,
                // alerts.mining.gold triggers this when alerts exists.
                nested |= key.contains(".") && fileConfig.contains(key.substring(0, key.indexOf('.')));

                // The key is also set in memory, so fileConfig matches the file afterwards and can
                // be stored in the map or saved whole.
                fileConfig.set(key, defValue);

                // Each missing key is serialized on its own through a fresh YamlConfiguration,
                // which writes its full path as nested YAML starting from the top level.
                YamlConfiguration single = new YamlConfiguration();
                single.set(key, defValue);

                String yaml = single.saveToString();
                // A blank line separates consecutive blocks in the appended text.
                if (appended.length() > 0 && !yaml.startsWith("\n")) {
                    appended.append("\n");
                }
                // Recortar espacios y saltos de línea sobrantes
                appended.append(yaml.trim()).append("\n");
                changed = true;
            }
        }

        if (changed && appended.length() > 0) {
            // A second block under a top-level key the file already has would replace the first
            // when the file is read again, so such a merge rewrites the file instead of appending.
            if (nested) try {
                fileConfig.save(file);
            } catch (IOException e) {
                ConsoleUtil.error(plugin, "Error merging/updating " + fileName + ": " + e.getMessage());
            }
            else try (FileWriter writer = new FileWriter(file, true)) {
                writer.write("\n");
                writer.write("# --- JalveZa: new options were added automatically ---\n");
                writer.write(appended.toString());
            } catch (IOException e) {
                ConsoleUtil.error(plugin, "Error merging/updating " + fileName + ": " + e.getMessage());
            }

            // Recargar en memoria
            if (fileName.equals("config.yml")) {
                // The plugin's own config is reloaded too, so a later saveConfig keeps the merged keys.
                plugin.reloadConfig();
                configs.put("config", plugin.getConfig());
            } else if (fileName.startsWith("lang/message_")) {
                // Derives the map key from the path: "lang/message_fr.yml" becomes "message_fr".
                String langKey = fileName.substring("lang/".length(), fileName.length() - ".yml".length());
                configs.put(langKey, fileConfig);

                // Recargar la referencia del idioma actual según la config
                String lang = normalizeLanguage(plugin.getConfig().getString("general.language", "en"));
                if (fileName.equals("lang/message_" + lang + ".yml")) {
                    configs.put("messages", fileConfig);
                }
            } else {
                // Menu and command files keep their loaded names: "menus/notes.yml" becomes
                // "menus/notes" and "commands.yml" becomes "commands".
                configs.put(fileName.replace(".yml", ""), fileConfig);
            }

            configsUpdated = true;
        }
    }

    public FileConfiguration getConfig(String name) {
        // An unknown name returns the main plugin config rather than null.
        return configs.getOrDefault(name, plugin.getConfig());
    }

    public String getMessage(String path, String def) {
        FileConfiguration messages = configs.get("messages");
        // When the path exists, the prefixed form from getMessage(path) is returned. Only the
        // fallback def skips the prefix, and just has & turned into §.
        if (messages != null && messages.contains(path)) {
            return getMessage(path);
        }
        return def.replace("&", "§");
    }

    public String getMessage(String path) {
        FileConfiguration messages = configs.get("messages");
        // A missing path yields a red "Message not found" text instead of null, which callers can
        // detect by how it starts.
        if (messages == null || !messages.contains(path)) {
            return "§cMessage not found: " + path;
        }

        String message = messages.getString(path);

        // Items, menus, help and format/name/lore entries are returned without prefix
        if (path.startsWith("items.") || path.startsWith("menus.") || path.startsWith("help.") ||
                path.endsWith(".format") || path.endsWith(".name") || path.endsWith(".lore")) {
            // Entries for items, menus, help lines, formats, names and lore get color codes but no
            // prefix, for example "menus.title" or "report.name".
            return message.replace("&", "§");
        }

        String prefix = plugin.getConfig().getString("general.prefix", "&8[&6CraftersStaff&8]");

        // Any {prefix} in the text is removed and the configured prefix is put in front. With the
        // default prefix, "{prefix}&aSaved" becomes "§8[§6CraftersStaff§8] §aSaved". For an empty
        // message, trim drops the trailing space.
        return (prefix + " " + message.replace("{prefix}", "")).replace("&", "§").trim();
    }

    public List<String> getMessageList(String path) {
        FileConfiguration messages = configs.get("messages");
        if (messages != null && messages.contains(path)) {
            // Each line of the list gets color codes but no prefix. A missing path gives a new
            // empty list.
            List<String> list = messages.getStringList(path);
            List<String> coloredList = new ArrayList<>();
            for (String line : list) {
                coloredList.add(line.replace("&", "§"));
            }
            return coloredList;
        }
        return new ArrayList<>();
    }

    public void reload() {
        // The main config is re-read from disk first, because loadConfigs takes both the language
        // and the "config" entry from plugin.getConfig().
        plugin.reloadConfig();
        loadConfigs();
        updateConfigs();
    }
}
