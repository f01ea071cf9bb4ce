// Stand-in Minecraft server: a dropped item entity (for drop events).
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class StandInItem implements Item {

    private final UUID id = UUID.randomUUID();
    private final ItemStack stack;
    private Location location;

    StandInItem(Location location, ItemStack stack) {
        this.location = location.clone();
        this.stack = stack;
    }

    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location destination) {
        this.location = destination.clone();
        return true;
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public String getName() {
        return "Item";
    }

    @Override
    public boolean hasPermission(String name) {
        // Always false, whereas a Bukkit entity still holds every permission whose default is
        // true.
        return false;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
    }
}
