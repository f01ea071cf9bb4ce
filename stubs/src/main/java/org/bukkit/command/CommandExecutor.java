// Stand-in for the Minecraft server API (Bukkit): runs a command.
package org.bukkit.command;

public interface CommandExecutor {

    /** False makes the command send its usage message. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
