// Stand-in for the Minecraft server API (Bukkit): a human (a player): inventories, open view, game mode.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {

    @Override
    PlayerInventory getInventory();

    Inventory getEnderChest();

    /** Opens the inventory as the top of a new view (closing any open one). */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** The open view; the player's own inventory (titled "Crafting") when nothing else is open. */
    InventoryView getOpenInventory();

    ItemStack getItemOnCursor();

    GameMode getGameMode();

    void setGameMode(GameMode mode);
}
