// Stand-in for PlaceholderAPI: the base class of a placeholder expansion (%identifier_params%).
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across a PlaceholderAPI reload. */
    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    /** Called for %identifier_params%; null means unknown (the text is left as written). */
    public String onRequest(OfflinePlayer player, String params) {
        Player online = null;
        if (player instanceof Player) {
            online = (Player) player;
        } else if (player != null) {
            online = Bukkit.getPlayer(player.getUniqueId());
        }
        return onPlaceholderRequest(online, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /** Registers this expansion when PlaceholderAPI is enabled and {@link #canRegister()} says so. */
    public boolean register() {
        Plugin papi = Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        if (papi == null || !papi.isEnabled() || !canRegister()) {
            return false;
        }
        return PlaceholderAPI.registerExpansion(this);
    }
}
