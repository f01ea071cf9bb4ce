package com.jalveza.plugin.listeners;

import com.jalveza.plugin.JalveZaPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Re-applies vanish visibility whenever a player joins.
 */
public class VanishListener implements Listener {

    private final JalveZaPlugin plugin;

    public VanishListener(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Hides the vanished players already online from the one who joins. StaffManager.refreshVanish
     * applies its rule again for each: holders of jalveza.vanish.view still see them, unless the
     * vanished player has jalveza.vanish.total.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player joined = event.getPlayer();
        for (Player vanished : plugin.getServer().getOnlinePlayers()) {
            // The joining player is skipped. Every other online player is refreshed, whether
            // vanished or not.
            if (!vanished.equals(joined))
                plugin.getStaffManager().refreshVanish(vanished);
        }
    }
}
