// Stand-in for Vault: the chat service (a player's primary group, i.e. rank, and prefix).
package net.milkbowl.vault.chat;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Only these of Vault's many Chat methods exist here.
 */
public abstract class Chat {

    public abstract String getPrimaryGroup(String world, OfflinePlayer player);

    public abstract String getPlayerPrefix(String world, OfflinePlayer player);

    public String getPrimaryGroup(Player player) {
        return getPrimaryGroup((String) null, player);
    }

    public String getPlayerPrefix(Player player) {
        return getPlayerPrefix((String) null, player);
    }
}
