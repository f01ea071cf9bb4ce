// Stand-in for the Minecraft server API (Bukkit): the server's registry of commands.
package org.bukkit.command;

public interface CommandMap {

    /** Registers the name, the aliases (those still free) and "fallbackPrefix:name"; false if the name was taken. */
    boolean register(String fallbackPrefix, Command command);

    boolean register(String label, String fallbackPrefix, Command command);

    /** Case-insensitive lookup by name, alias or "prefix:name"; null when unknown. */
    Command getCommand(String name);

    /** Runs a command line (no leading '/'); false when no such command exists. */
    boolean dispatch(CommandSender sender, String commandLine) throws CommandException;
}
