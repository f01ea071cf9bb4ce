// Stand-in for the Minecraft server API (Bukkit): anything that can run commands and receive messages.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    String getName();

    /** Op has every permission unless it is explicitly set to false. */
    boolean hasPermission(String name);

    boolean isOp();

    void setOp(boolean value);
}
