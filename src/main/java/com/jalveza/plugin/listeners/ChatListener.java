package com.jalveza.plugin.listeners;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.ColorUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    private final JalveZaPlugin plugin;

    public ChatListener(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // Priority 1: Freeze Chat (Hard Mute)
        // If the player is FROZEN, they CAN ONLY SPEAK in that specific chat.

        if (plugin.getStaffManager().isFrozen(player)) {
            // Cancelling stops the message from reaching public chat. Only the frozen player and
            // their freezer see it.
            event.setCancelled(true);

            // Get freezer
            java.util.UUID freezerUUID = plugin.getStaffManager().getFreezer(player);
            // getFreezer may return null, so the lookup is guarded. The freezer may also be
            // offline, which makes getPlayer return null.
            Player freezer = freezerUUID != null ? org.bukkit.Bukkit.getPlayer(freezerUUID) : null;

            // Format message
            String format = plugin.getConfigManager().getMessage("freeze.chat-format");
            // The message text is inserted after the format has been filled in but before colour
            // translation, so player-typed colour codes are translated as well.
            String msg = format.replace("{player}", player.getName()).replace("{message}", event.getMessage());

            // Send to Player
            player.sendMessage(ColorUtils.translate(msg));

            // Send to Freezer or Staff
            if (freezer != null && freezer.isOnline()) {
                freezer.sendMessage(ColorUtils.translate(msg));
            } else {
                // Freezer is offline, tell the frozen player
                player.sendMessage(plugin.getConfigManager().getMessage("freeze.staff-offline"));
            }
            // Returning here keeps a frozen player's message out of the staff-chat routing below.
            return; // Stop processing
        }

        // Priority 2: Private /schat to Frozen Player (Normal Staff)
        // Staff operating in /schat vs Frozen Player
        java.util.UUID targetUUID = plugin.getStaffManager().getStaffChatTarget(player);
        // A private target stays set only while that player is online and frozen. Otherwise it is
        // cleared on the next chat message.
        if (targetUUID != null) {
            Player target = org.bukkit.Bukkit.getPlayer(targetUUID);
            // Only route if Target is ONLINE and FROZEN
            if (target != null && plugin.getStaffManager().isFrozen(target)) {
                event.setCancelled(true);

                // Format like Freeze Chat
                String format = plugin.getConfigManager().getMessage("freeze.chat-format");
                String msg = format.replace("{player}", player.getName()).replace("{message}", event.getMessage());

                // Send to Staff and Target
                player.sendMessage(ColorUtils.translate(msg));
                target.sendMessage(ColorUtils.translate(msg));
                return; // Stop processing
            } else {
                // Target offline or unfrozen -> Auto-close context
                plugin.getStaffManager().removeStaffChatTarget(player);
                // After clearing the target, the method carries on, so this message can still be
                // sent through staff chat or public chat.
                player.sendMessage(ColorUtils.translate("&cTarget is no longer frozen. Chat closed."));
            }
        }

        // Priority 3: Global Staff Chat Toggle
        // If player has toggled staff chat
        if (plugin.getStaffManager().isStaffChat(player)) {
            // Reached only when no freeze route handled the message.
            event.setCancelled(true);
            plugin.getStaffManager().sendStaffChatMessage(player, event.getMessage());
        }
    }
}
