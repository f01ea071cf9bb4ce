// Stand-in Minecraft server: the one world, holding the blocks that were set (all others are air).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public final class StandInWorld implements World {

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final Map<String, StandInBlock> blocks = new ConcurrentHashMap<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("world:" + name).getBytes());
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
    public UUID getUID() {
        return id;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return blockAt(x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return blockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(server.getOnlinePlayers());
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public String toString() {
        return "StandInWorld{" + name + "}";
    }
}
