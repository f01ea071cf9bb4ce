// Stand-in for Vault: the economy service interface (balances of players).
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Only getBalance of Vault's Economy exists here.
 */
public interface Economy {

    double getBalance(OfflinePlayer player);
}
