// Stand-in for the Minecraft server API (Bukkit): a slot of an open view is clicked (raw slot: top inventory first, then the player's).
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {

    private final ClickType click;
    private final int rawSlot;
    private final int whichSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.whichSlot = view.convertSlot(rawSlot);
        this.click = click;
    }

    /** The inventory the clicked slot belongs to; null for a click outside the window. */
    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    public ItemStack getCursor() {
        return getView().getCursor();
    }

    /** The item in the clicked slot, or null when empty. */
    public ItemStack getCurrentItem() {
        return getView().getItem(rawSlot);
    }

    /** The slot index within the clicked inventory. */
    public int getSlot() {
        return whichSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }
}
