// Stand-in for the Minecraft server API (Bukkit): a set of item slots (chest, menu, player inventory...).
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {

    int getSize();

    int getMaxStackSize();

    /** The item in the slot (the stored one: changes to it show), or null when empty. */
    ItemStack getItem(int index);

    /** Stores a copy; null or air empties the slot. */
    void setItem(int index, ItemStack item);

    /** Adds the items, stacking onto similar ones first; returns what did not fit by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    void clear();

    InventoryType getType();

    InventoryHolder getHolder();
}
