// Stand-in for PlaceholderAPI: the plugin named PlaceholderAPI, holding the registered expansions.
package me.clip.placeholderapi;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

    private final Map<String, PlaceholderExpansion> expansions = new LinkedHashMap<>();

    @Override
    public void onEnable() {
        getLogger().info("PlaceholderAPI stand-in enabled");
    }

    @Override
    public void onDisable() {
        synchronized (expansions) {
            expansions.clear();
        }
    }

    boolean register(PlaceholderExpansion expansion) {
        String id = expansion.getIdentifier();
        if (id == null || id.isEmpty()) {
            return false;
        }
        synchronized (expansions) {
            expansions.put(id.toLowerCase(Locale.ROOT), expansion);
        }
        getLogger().info("Registered expansion " + id + " v" + expansion.getVersion());
        return true;
    }

    PlaceholderExpansion getExpansion(String identifier) {
        synchronized (expansions) {
            return expansions.get(identifier.toLowerCase(Locale.ROOT));
        }
    }
}
