package com.jalveza.plugin.listeners;

import com.jalveza.plugin.JalveZaPlugin;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Keeps frozen players in place and closes the freeze chat links of a frozen player who quits.
 */
public class FreezeListener implements Listener {

    private final JalveZaPlugin plugin;

    public FreezeListener(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Returns early for players who are not frozen, since this event fires for every movement.
        if (!plugin.getStaffManager().isFrozen(event.getPlayer()))
            return;

        Location from = event.getFrom();
        Location to = event.getTo();
        // Only a change of position is refused; a frozen player may still look around.
        if (to != null && from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ())
            return;

        // Reached on any position change, and also when the destination is null.
        event.setCancelled(true);
    }

    // LOWEST so this runs before PlayerListener's quit handler, whose cleanup removes the freeze.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onQuit(PlayerQuitEvent event) {
        if (plugin.getStaffManager().isFrozen(event.getPlayer())) {
            // Tells each staff member linked to the frozen player that the chat closed.
            plugin.getStaffManager().removeStaffChatTargetForTarget(event.getPlayer().getUniqueId());
        }
    }
}
