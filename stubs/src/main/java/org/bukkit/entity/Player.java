// Stand-in for the Minecraft server API (Bukkit): an online player.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

public interface Player extends HumanEntity, OfflinePlayer, PluginMessageRecipient {

    @Override
    String getName();

    String getDisplayName();

    /** Runs a command as this player (no leading '/'), without PlayerCommandPreprocessEvent. */
    boolean performCommand(String command);

    /** Says the message in chat (a message starting with '/' is a command). */
    void chat(String message);

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);

    boolean canSee(Player player);

    int getPing();

    boolean isFlying();

    void setFlying(boolean value);

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    void updateInventory();

    Spigot spigot();

    /** Chat-component messages (Spigot), including action bars. */
    class Spigot {

        public void sendMessage(BaseComponent component) {
            sendMessage(new BaseComponent[] {component});
        }

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
