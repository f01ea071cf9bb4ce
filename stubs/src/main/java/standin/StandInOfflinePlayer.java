// Stand-in Minecraft server: a player known by UUID and name who is not (or not necessarily) online.
package standin;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class StandInOfflinePlayer implements OfflinePlayer {

    private final UUID id;
    private final String name;

    public StandInOfflinePlayer(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Player getPlayer() {
        return id == null || Bukkit.getServer() == null ? null : Bukkit.getPlayer(id);
    }

    @Override
    public boolean isOp() {
        return Bukkit.getServer() instanceof StandInServer server && server.isOperator(id);
    }

    @Override
    public void setOp(boolean value) {
        if (Bukkit.getServer() instanceof StandInServer server) {
            server.setOperator(id, value);
        }
    }
}
