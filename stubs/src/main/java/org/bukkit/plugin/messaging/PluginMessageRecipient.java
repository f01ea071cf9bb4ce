// Stand-in for the Minecraft server API (Bukkit): something plugin messages can be sent through (a player, to the proxy).
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface PluginMessageRecipient {

    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
