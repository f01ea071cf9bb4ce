// Stand-in Minecraft server: the state of a chest-like block, with the block's inventory.
package standin;

import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;

public final class StandInContainer extends StandInBlockState implements Container {

    StandInContainer(StandInBlock block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        return block.inventory(this);
    }
}
