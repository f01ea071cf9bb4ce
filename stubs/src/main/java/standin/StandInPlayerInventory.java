// Stand-in Minecraft server: a player's inventory (0-8 hotbar, 9-35 main, 36-39 boots..helmet, 40 off hand).
package standin;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {

    private static final int ARMOR = 36;
    private final HumanEntity owner;
    private volatile int heldSlot;

    StandInPlayerInventory(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, InventoryType.PLAYER.getDefaultTitle());
        this.owner = owner;
    }

    @Override
    protected int storageSize() {
        return ARMOR;
    }

    @Override
    public synchronized ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(items, ARMOR, ARMOR + 4);
    }

    @Override
    public synchronized void setArmorContents(ItemStack[] armor) {
        if (armor != null && armor.length > 4) {
            throw new IllegalArgumentException("Invalid armor size (" + armor.length + "); expected 4 or less");
        }
        for (int i = 0; i < 4; i++) {
            setItem(ARMOR + i, armor != null && i < armor.length ? armor[i] : null);
        }
    }

    @Override
    public synchronized ItemStack getItemInMainHand() {
        ItemStack item = items[heldSlot];
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        // Only the field changes here; a real CraftBukkit server also sends the new selected slot
        // to the player's client.
        heldSlot = slot;
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }
}
