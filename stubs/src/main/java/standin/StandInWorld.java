// Stand-in Minecraft server: the one world, holding the blocks that were set (all others are air).
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;

public final class StandInWorld implements World {

    private final String name;
    private final Map<String, StandInBlock> blocks = new ConcurrentHashMap<>();

    StandInWorld(String name) {
        this.name = name;
    }

    /** The block at these coordinates (the same object each time; air until its type is set). */
    public StandInBlock blockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new StandInBlock(this, x, y, z));
    }

    /** Blocks that are not air, for ray casts. */
    boolean isSolid(int x, int y, int z) {
        StandInBlock block = blocks.get(x + "," + y + "," + z);
        return block != null && !block.getType().isAir();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Location getSpawnLocation() {
        // Fixed in this stub, unlike Bukkit, where each world's spawn can be moved.
        return new Location(this, 0.5, 64, 0.5);
    }
}
