// Stand-in for the Minecraft server API (Bukkit): a snapshot of a block.
package org.bukkit.block;

public interface BlockState {
}
