// Stand-in Minecraft server: a snapshot of a block.
package standin;

import org.bukkit.block.BlockState;

public class StandInBlockState implements BlockState {

    protected final StandInBlock block;

    StandInBlockState(StandInBlock block) {
        this.block = block;
    }
}
