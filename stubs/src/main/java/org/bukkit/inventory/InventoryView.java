// Stand-in for the Minecraft server API (Bukkit): an open window: the top inventory above the player's own (raw slots count the top first).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract String getTitle();

    public ItemStack getCursor() {
        return getPlayer().getItemOnCursor();
    }

    /** The inventory a raw slot belongs to; null outside the window. */
    public Inventory getInventory(int rawSlot) {
        // Bukkit returns null only for -1 and OUTSIDE, and throws for other out-of-range slots.
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    /** Raw slot to the slot in its inventory: the player's part shows main (9-35) first, then the hotbar (0-8). */
    public int convertSlot(int rawSlot) {
        int topSize = getTopInventory().getSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        int slot = rawSlot - topSize;
        if (getBottomInventory() instanceof PlayerInventory) {
            return slot < 27 ? slot + 9 : slot - 27;
        }
        return slot;
    }

    public int countSlots() {
        Inventory bottom = getBottomInventory();
        return getTopInventory().getSize() + (bottom instanceof PlayerInventory ? 36 : bottom.getSize());
    }

    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }
}
