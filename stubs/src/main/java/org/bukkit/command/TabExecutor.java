// Stand-in for the Minecraft server API (Bukkit): a command executor that also completes.
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
