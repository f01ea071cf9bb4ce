package com.jalveza.plugin.placeholders;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.managers.StaffManager;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI hook for JalveZa.
 * Identifier prefix: %cstaff_*%
 *
 * Available placeholders:
 *   %cstaff_count%                 - number of players in staff mode on this server
 *   %cstaff_server_<name>_count%   - number of staff on a specific server
 *   %cstaff_proxy_count%           - number of staff across the proxy
 *   %cstaff_server_count%          - local staff count (same as count)
 *   %cstaff_mode%                  - ✔ if the player is in staff mode, ✘ otherwise
 *   %cstaff_vanish_status%         - ✔ if the player is vanished, ✘ otherwise
 */
public class JalveZaExpansion extends PlaceholderExpansion {

    private final JalveZaPlugin plugin;
    private final StaffManager staffManager;

    public JalveZaExpansion(JalveZaPlugin plugin) {
        this.plugin = plugin;
        this.staffManager = plugin.getStaffManager();
    }

    @Override
    public @NotNull String getIdentifier() {
        return "cstaff";
    }

    @Override
    public @NotNull String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /** Keep the expansion loaded across /papi reload. */
    @Override
    public boolean persist() {
        return true;
    }

    /** Always register. */
    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
        // Returning "0" keeps count placeholders numeric even if the manager was unavailable at
        // construction.
        if (staffManager == null) return "0";

        // Lowercasing with ROOT keeps matching locale-independent, so "COUNT" and "count" resolve
        // alike.
        String key = params.toLowerCase(Locale.ROOT);

        switch (key) {
            case "count":
            case "server_count":
                return String.valueOf(getLocalStaffCount());

            case "mode":
                // Placeholders can be requested without a player, for example from console
                // contexts, so null shows the off mark.
                if (player == null) return "&c✘";
                return staffManager.isInStaffMode(player) ? "&a✔" : "&c✘";

            case "vanish_status":
                if (player == null) return "&c✘";
                return staffManager.isVanished(player) ? "&a✔" : "&c✘";

            case "proxy_count":
                // The request and the returned value are separate: this returns the last cached
                // count while the request refreshes it for later calls.
                plugin.requestStaffCount(null);
                return String.valueOf(plugin.getProxyStaffCount());

            default:
                // server_<name>_count
                if (key.startsWith("server_") && key.endsWith("_count")) {
                    // For "server_lobby_count" this yields "lobby"; names containing underscores
                    // survive because only the fixed prefix and suffix are cut.
                    String serverName = key.substring("server_".length(), key.length() - "_count".length());
                    // "server__count" leaves an empty name, answered with "0" instead of querying.
                    if (serverName.isEmpty()) return "0";
                    plugin.requestStaffCount(serverName);
                    return String.valueOf(plugin.getServerStaffCount(serverName));
                }
                // Null tells PlaceholderAPI the placeholder is unknown, leaving the text as
                // written.
                return null;
        }
    }

    /** Counts players currently in staff mode on this server. */
    private int getLocalStaffCount() {
        int count = 0;
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (staffManager.isInStaffMode(online)) count++;
        }
        return count;
    }
}
