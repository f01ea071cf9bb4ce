// Stand-in for Vault: the chat service (a player's primary group, i.e. rank, and prefixes).
package net.milkbowl.vault.chat;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class Chat {

    public abstract String getName();

    public abstract boolean isEnabled();

    public abstract String getPrimaryGroup(String world, OfflinePlayer player);

    /** Vault's older by-name variant. */
    public abstract String getPrimaryGroup(String world, String playerName);

    public abstract String getPlayerPrefix(String world, OfflinePlayer player);

    /** Vault's older by-name variant. */
    public abstract String getPlayerPrefix(String world, String playerName);

    public abstract String getGroupPrefix(String world, String group);

    public String getPrimaryGroup(Player player) {
        return getPrimaryGroup((String) null, player);
    }

    public String getPlayerPrefix(Player player) {
        return getPlayerPrefix((String) null, player);
    }
}
