// Stand-in for the Minecraft server API (Bukkit): anything that can run commands and receive messages.
package org.bukkit.command;

import java.util.UUID;

import org.bukkit.Server;

import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender {

    void sendMessage(String message);

    void sendMessage(String... messages);

    String getName();

    Server getServer();

    /** Op has every permission unless it is explicitly set to false. */
    boolean hasPermission(String name);

    boolean isPermissionSet(String name);

    boolean isOp();

    void setOp(boolean value);

    Spigot spigot();

    /** Chat-component messages (Spigot). */
    class Spigot {

        public void sendMessage(BaseComponent component) {
            sendMessage(new BaseComponent[] {component});
        }

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(UUID sender, BaseComponent component) {
            sendMessage(component);
        }

        public void sendMessage(UUID sender, BaseComponent... components) {
            sendMessage(components);
        }
    }
}
