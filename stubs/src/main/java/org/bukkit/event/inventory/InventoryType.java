// Stand-in for the Minecraft server API (Bukkit): kinds of inventory, with their default size and title.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"), ENDER_CHEST(27, "Ender Chest"), BARREL(27, "Barrel"), SHULKER_BOX(27, "Shulker Box"),
    HOPPER(5, "Item Hopper"), DISPENSER(9, "Dispenser"), DROPPER(9, "Dropper"), PLAYER(41, "Player"),
    CRAFTING(5, "Crafting");

    private final int size;
    private final String title;

    InventoryType(int defaultSize, String defaultTitle) {
        this.size = defaultSize;
        this.title = defaultTitle;
    }

    public int getDefaultSize() {
        return size;
    }

    public String getDefaultTitle() {
        return title;
    }
}
