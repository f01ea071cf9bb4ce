// Stand-in Minecraft server: a block with a settable type; chest-like ones keep an inventory.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.inventory.InventoryType;

public final class StandInBlock implements Block {

    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;
    private volatile Material type = Material.AIR;
    private StandInInventory inventory;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public void setType(Material type) {
        if (this.type != type) {
            inventory = null;
        }
        this.type = type;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /** A Container for chests, trapped chests, barrels and shulker boxes; a plain state otherwise. */
    @Override
    public BlockState getState() {
        InventoryType containerType = containerType(type);
        if (containerType == null) {
            return new StandInBlockState(this);
        }
        return new StandInContainer(this);
    }

    synchronized StandInInventory inventory(StandInContainer holder) {
        if (inventory == null) {
            InventoryType containerType = containerType(type);
            inventory = new StandInInventory(holder, containerType, containerType.getDefaultSize(), containerType.getDefaultTitle());
        }
        return inventory;
    }

    /**
     * Only these materials count as containers here; in Bukkit, furnaces, brewing stands and the
     * coloured shulker boxes also have a Container state.
     */
    static InventoryType containerType(Material type) {
        return switch (type) {
            case CHEST, TRAPPED_CHEST -> InventoryType.CHEST;
            case BARREL -> InventoryType.BARREL;
            case SHULKER_BOX -> InventoryType.SHULKER_BOX;
            case HOPPER -> InventoryType.HOPPER;
            case DISPENSER -> InventoryType.DISPENSER;
            case DROPPER -> InventoryType.DROPPER;
            default -> null;
        };
    }
}
