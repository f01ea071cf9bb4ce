// Stand-in Minecraft server: a player head's meta (owner name and UUID).
package standin;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

public class StandInSkullMeta extends StandInItemMeta implements SkullMeta {

    private String ownerName;
    private UUID ownerId;

    @Override
    protected void copyTo(StandInItemMeta target) {
        super.copyTo(target);
        if (target instanceof StandInSkullMeta skull) {
            skull.ownerName = ownerName;
            skull.ownerId = ownerId;
        }
    }

    private boolean hasOwner() {
        return ownerName != null || ownerId != null;
    }

    @Override
    public String getOwner() {
        return ownerName;
    }

    @Override
    public boolean setOwner(String owner) {
        if (owner == null) {
            ownerName = null;
            ownerId = null;
            return true;
        }
        OfflinePlayer player = Bukkit.getServer() == null ? null : Bukkit.getOfflinePlayer(owner);
        ownerName = player == null || player.getName() == null ? owner : player.getName();
        ownerId = player == null ? null : player.getUniqueId();
        return true;
    }

    /** The owner (the online player when online), or null. */
    @Override
    public OfflinePlayer getOwningPlayer() {
        if (!hasOwner()) {
            return null;
        }
        if (ownerId != null && Bukkit.getServer() != null) {
            OfflinePlayer online = Bukkit.getPlayer(ownerId);
            if (online != null) {
                return online;
            }
        }
        return new StandInOfflinePlayer(ownerId, ownerName);
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        ownerName = owner == null ? null : owner.getName();
        ownerId = owner == null ? null : owner.getUniqueId();
        return true;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && !hasOwner();
    }

    @Override
    public StandInSkullMeta clone() {
        return (StandInSkullMeta) super.clone();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = super.serialize();
        if (ownerName != null) {
            result.put("skull-owner", ownerName);
        }
        if (ownerId != null) {
            result.put("skull-owner-uuid", ownerId.toString());
        }
        return result;
    }

    @Override
    protected void readFrom(Map<?, ?> map) {
        super.readFrom(map);
        if (map.get("skull-owner") != null) {
            ownerName = String.valueOf(map.get("skull-owner"));
        }
        if (map.get("skull-owner-uuid") != null) {
            ownerId = UUID.fromString(String.valueOf(map.get("skull-owner-uuid")));
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(ownerName, ((StandInSkullMeta) o).ownerName)
                && Objects.equals(ownerId, ((StandInSkullMeta) o).ownerId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), ownerName, ownerId);
    }
}
