// Stand-in for the Minecraft server API (Bukkit): a player's inventory: 0-8 hotbar, 9-35 main, 36-39 armour (boots..helmet), 40 off hand.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {

    /** Boots, leggings, chestplate, helmet. */
    ItemStack[] getArmorContents();

    /** Null clears the armour. */
    void setArmorContents(ItemStack[] items);

    /** Never null: air when the hand is empty. */
    ItemStack getItemInMainHand();

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    @Override
    HumanEntity getHolder();
}
