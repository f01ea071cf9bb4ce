// Stand-in for Vault: the plugin named Vault, registering an in-memory Economy and Chat (balances, groups and prefixes per player).
package net.milkbowl.vault;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInPlugins;
import standin.StandInServer;

/**
 * Values are set from a test through {@link #setBalance}, {@link #setGroup} and {@link #setPrefix}, or from
 * the console with {@code vaultset <player> balance <amount> | group <name> | prefix <text>}.
 * Players are keyed by UUID; a name stands for the offline-mode UUID of that name.
 */
public class Vault extends JavaPlugin {

    public static final String DEFAULT_GROUP = "default";

    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();
    private final Map<UUID, String> groups = new ConcurrentHashMap<>();
    private final Map<UUID, String> prefixes = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        // Vault itself holds no balances, groups or prefixes and only registers providers of other
        // plugins; this stub serves both services from memory.
        Bukkit.getServicesManager().register(Economy.class, new MemoryEconomy(), this, ServicePriority.Normal);
        Bukkit.getServicesManager().register(Chat.class, new MemoryChat(), this, ServicePriority.Normal);
        StandInPlugins.registerCommand(this, "vaultset",
                "vaultset <player> balance <amount> | group <name> | prefix <text>", (sender, args) -> {
                    if (args.length < 2) throw new IllegalArgumentException("Not enough arguments.");
                    String value = args.length > 2 ? String.join(" ", java.util.Arrays.copyOfRange(args, 2, args.length)) : "";
                    switch (args[1].toLowerCase(Locale.ROOT)) {
                        case "balance" -> {
                            try {
                                setBalance(args[0], Double.parseDouble(value));
                            } catch (NumberFormatException e) {
                                throw new IllegalArgumentException("Bad amount: " + value);
                            }
                        }
                        case "group" -> setGroup(args[0], value);
                        case "prefix" -> setPrefix(args[0], value);
                        default -> throw new IllegalArgumentException("Unknown field: " + args[1]);
                    }
                    sender.sendMessage("Vault: " + args[0] + " " + args[1].toLowerCase(Locale.ROOT) + " = " + value);
                });
        getLogger().info("Vault stand-in enabled (economy, chat)");
    }

    public void setBalance(String playerName, double balance) {
        balances.put(StandInServer.offlineId(playerName), balance);
    }

    /** An empty or null group resets to "default". */
    public void setGroup(String playerName, String group) {
        if (group == null || group.isEmpty()) {
            groups.remove(StandInServer.offlineId(playerName));
        } else {
            groups.put(StandInServer.offlineId(playerName), group);
        }
    }

    /** An empty or null prefix removes it. */
    public void setPrefix(String playerName, String prefix) {
        if (prefix == null || prefix.isEmpty()) {
            prefixes.remove(StandInServer.offlineId(playerName));
        } else {
            prefixes.put(StandInServer.offlineId(playerName), prefix);
        }
    }

    private final class MemoryEconomy implements Economy {
        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }
    }

    private final class MemoryChat extends Chat {
        @Override
        public String getPrimaryGroup(String world, OfflinePlayer player) {
            return groups.getOrDefault(player.getUniqueId(), DEFAULT_GROUP);
        }

        @Override
        public String getPlayerPrefix(String world, OfflinePlayer player) {
            return prefixes.getOrDefault(player.getUniqueId(), "");
        }
    }
}
