package com.jalveza.plugin.managers;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.ConsoleUtil;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Reaches Vault's economy and chat providers when Vault is installed. Providers are looked up
 * again while missing, since economy and permission plugins may register theirs after this
 * manager is created.
 */
public class DependencyManager {

    private final boolean vault;
    private Economy economy;
    private Chat chat;

    public DependencyManager(JalveZaPlugin plugin) {
        // Vault is checked once, here; its providers are looked up later, on first use.
        this.vault = Bukkit.getPluginManager().getPlugin("Vault") != null;
        if (vault) {
            ConsoleUtil.info(plugin, "Vault found, ranks and balances enabled.");
        }
    }

    public boolean hasVault() {
        return vault;
    }

    /**
     * Vault's economy, or null without Vault or an economy provider.
     */
    public Economy getEconomy() {
        // A provider that has been found is kept. While none is registered, every call asks the
        // services manager again.
        if (vault && economy == null) {
            RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
            if (rsp != null) {
                economy = rsp.getProvider();
            }
        }
        return economy;
    }

    private Chat getChat() {
        if (vault && chat == null) {
            RegisteredServiceProvider<Chat> rsp = Bukkit.getServicesManager().getRegistration(Chat.class);
            if (rsp != null) {
                chat = rsp.getProvider();
            }
        }
        return chat;
    }

    /**
     * The primary group of the online player with that name; empty when it cannot be told.
     */
    public String getRank(String name) {
        Chat provider = getChat();
        // Only online players are found, by exact name. A null name or an offline player gives an
        // empty rank.
        Player player = name != null ? Bukkit.getPlayerExact(name) : null;
        if (provider == null || player == null) {
            return "";
        }
        String group = provider.getPrimaryGroup(player);
        // A null group from the provider becomes empty, so callers never get null.
        return group != null ? group : "";
    }

    /**
     * The player's chat prefix from Vault; empty when there is none.
     */
    public String getPrefix(Player player) {
        Chat provider = getChat();
        if (provider == null || player == null) {
            return "";
        }
        String prefix = provider.getPlayerPrefix(player);
        return prefix != null ? prefix : "";
    }
}
