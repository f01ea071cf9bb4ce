// Stand-in for the Minecraft server API (Bukkit): a snapshot of a block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface BlockState {

    Block getBlock();

    Material getType();

    Location getLocation();
}
