// Stand-in for Vault: the plugin named Vault, registering an in-memory Economy and Chat (balances, groups and prefixes per player).
package net.milkbowl.vault;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInPlugins;

/**
 * Values are set from a test through {@link #setBalance}, {@link #setGroup}, {@link #setPrefix} and
 * {@link #setGroupPrefix}, or from the console with
 * {@code vaultset <player> balance <amount> | group <name> | prefix <text>}.
 * Players are keyed by UUID; a name stands for the offline-mode UUID of that name.
 */
public class Vault extends JavaPlugin {

    public static final String DEFAULT_GROUP = "default";

    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();
    private final Map<UUID, String> groups = new ConcurrentHashMap<>();
    private final Map<UUID, String> prefixes = new ConcurrentHashMap<>();
    private final Map<String, String> groupPrefixes = new ConcurrentHashMap<>();
    private volatile boolean enabled;

    @Override
    public void onEnable() {
        enabled = true;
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

    @Override
    public void onDisable() {
        enabled = false;
    }

    public void setBalance(String playerName, double balance) {
        balances.put(uuidOf(playerName), balance);
    }

    public double getBalance(String playerName) {
        return balances.getOrDefault(uuidOf(playerName), 0.0);
    }

    /** An empty or null group resets to "default". */
    public void setGroup(String playerName, String group) {
        if (group == null || group.isEmpty()) {
            groups.remove(uuidOf(playerName));
        } else {
            groups.put(uuidOf(playerName), group);
        }
    }

    /** An empty or null prefix falls back to the group's prefix. */
    public void setPrefix(String playerName, String prefix) {
        if (prefix == null || prefix.isEmpty()) {
            prefixes.remove(uuidOf(playerName));
        } else {
            prefixes.put(uuidOf(playerName), prefix);
        }
    }

    public void setGroupPrefix(String group, String prefix) {
        if (prefix == null) {
            groupPrefixes.remove(group.toLowerCase(Locale.ROOT));
        } else {
            groupPrefixes.put(group.toLowerCase(Locale.ROOT), prefix);
        }
    }

    private static UUID uuidOf(String playerName) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
    }

    private static UUID uuidOf(OfflinePlayer player) {
        return player.getUniqueId();
    }

    private String group(UUID id) {
        return groups.getOrDefault(id, DEFAULT_GROUP);
    }

    private String prefix(UUID id) {
        String prefix = prefixes.get(id);
        return prefix != null ? prefix : groupPrefixes.getOrDefault(group(id).toLowerCase(Locale.ROOT), "");
    }

    private final class MemoryEconomy implements Economy {
        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public String getName() {
            return "StandInEconomy";
        }

        @Override
        public String format(double amount) {
            return String.format(Locale.ROOT, "%.2f", amount);
        }

        @Override
        public String currencyNamePlural() {
            return "dollars";
        }

        @Override
        public String currencyNameSingular() {
            return "dollar";
        }

        @Override
        public boolean hasAccount(OfflinePlayer player) {
            return true;
        }

        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(uuidOf(player), 0.0);
        }

        @Override
        public double getBalance(String playerName) {
            return Vault.this.getBalance(playerName);
        }

        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return getBalance(player) >= amount;
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (amount < 0) {
                return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Negative amount");
            }
            synchronized (balances) {
                double balance = getBalance(player);
                if (balance < amount) {
                    return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
                }
                balances.put(uuidOf(player), balance - amount);
                return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
            }
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            if (amount < 0) {
                return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Negative amount");
            }
            synchronized (balances) {
                double balance = getBalance(player) + amount;
                balances.put(uuidOf(player), balance);
                return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
            }
        }
    }

    private final class MemoryChat extends Chat {
        @Override
        public String getName() {
            return "StandInChat";
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public String getPrimaryGroup(String world, OfflinePlayer player) {
            return group(uuidOf(player));
        }

        @Override
        public String getPrimaryGroup(String world, String playerName) {
            return group(uuidOf(playerName));
        }

        @Override
        public String getPlayerPrefix(String world, OfflinePlayer player) {
            return prefix(uuidOf(player));
        }

        @Override
        public String getPlayerPrefix(String world, String playerName) {
            return prefix(uuidOf(playerName));
        }

        @Override
        public String getGroupPrefix(String world, String group) {
            return groupPrefixes.getOrDefault(group.toLowerCase(Locale.ROOT), "");
        }
    }
}
