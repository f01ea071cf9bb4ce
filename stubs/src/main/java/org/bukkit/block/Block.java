// Stand-in for the Minecraft server API (Bukkit): a block in a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {

    Material getType();

    void setType(Material type);

    Location getLocation();

    /** A snapshot of the block; chest-like blocks give a {@link Container}. */
    BlockState getState();
}
