// Stand-in for the Minecraft server API (Bukkit): a block state with an inventory (chest, barrel, shulker box...).
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {

    @Override
    Inventory getInventory();
}
