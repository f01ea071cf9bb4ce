package com.jalveza.plugin.listeners;

import com.jalveza.plugin.JalveZaPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final JalveZaPlugin plugin;

    public PlayerListener(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Log join
        plugin.getDatabaseManager().logAction(event.getPlayer().getUniqueId().toString(), event.getPlayer().getName(),
                "JOIN", "Server connection");

        java.util.UUID uuid = event.getPlayer().getUniqueId();

        // MySQL loads asynchronously, so join handling waits for the callback. Local storage loads
        // synchronously before continuing.
        if (plugin.getDatabaseManager().isMySQL()) {
            // Async Load (Data might not be ready yet)
            plugin.getDatabaseManager().loadPlayerDataAsync(uuid.toString(), plugin.getStaffManager(), () -> {
                // After load, only continue if the player is still online
                Player player = org.bukkit.Bukkit.getPlayer(uuid);
                // The player may have left before the async load finished, so a fresh lookup by
                // UUID is needed.
                if (player != null && player.isOnline()) {
                    handlePostLoadJoin(player);
                }
            });
        } else {
            // Sync Load
            plugin.getStaffManager().loadPlayer(uuid);
            handlePostLoadJoin(event.getPlayer());
        }

    }

    /**
     * Logic to execute after Restoration/Load is complete.
     */
    private void handlePostLoadJoin(Player player) {

        // Request Staff Mode status from other servers (Network Sync)
        if (plugin.getStaffNetworkMessageListener() != null) {
            // Runs before the local restore, asking other servers for this player's staff-mode
            // state.
            plugin.getStaffNetworkMessageListener().requestStaffMode(player);
        }

        // Restore Staff Mode if it was enabled
        if (plugin.getStaffManager().isInStaffMode(player)) {
            // Only restore if configured to do so on rejoin
            if (plugin.getConfigManager().getConfig("config").getBoolean("staff-mode.restore-on-rejoin")) {
                // The staff-mode flag comes from loaded data, so this check is only meaningful
                // after loading.
                plugin.getStaffManager().restoreStaffMode(player, true);
            } else {
                // Not enabled on rejoin, so force disable the loaded flag
                plugin.getStaffManager().disableStaffMode(player);
            }
        }

        // If vanished outside staff mode, reapply vanish
        if (!plugin.getStaffManager().isInStaffMode(player) && plugin.getStaffManager().isVanished(player)) {
            // Staff mode handles its own vanish, so vanish is reapplied here only outside staff
            // mode.
            plugin.getStaffManager().refreshVanish(player, true);
        }

        // Remind frozen players
        if (plugin.getStaffManager().isFrozen(player)) {
            player.sendMessage(plugin.getConfigManager().getMessage("freeze.still-frozen"));
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Log quit
        plugin.getDatabaseManager().logAction(event.getPlayer().getUniqueId().toString(), event.getPlayer().getName(),
                "QUIT", "Server disconnection");

        java.util.UUID uuid = event.getPlayer().getUniqueId();
        if (plugin.getDatabaseManager().isMySQL()) {
            // Saving must be started before cleanup below clears the player's in-memory state.
            plugin.getStaffManager().savePlayerAsync(uuid);
        } else {
            plugin.getStaffManager().savePlayer(uuid);
        }

        // Sync leave to other servers
        plugin.syncStaffState(event.getPlayer());

        // Keep a vanished player hidden from other players
        if (plugin.getStaffManager().isVanished(event.getPlayer())) {
            for (Player online : plugin.getServer().getOnlinePlayers()) {
                // Hides the quitting player for everyone still online. This runs before cleanup,
                // while the vanish flag is still readable.
                online.hidePlayer(plugin, event.getPlayer());
            }
        }

        // Clean up memory
        plugin.getStaffManager().cleanup(uuid);
    }
}
