// Stand-in Minecraft server: the console sender (name CONSOLE, op, every permission); records what it receives.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

import net.md_5.bungee.api.chat.BaseComponent;

public final class StandInConsole implements ConsoleCommandSender {

    private final StandInServer server;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    /** Everything received, colour codes kept as '§'. */
    public List<String> messages() {
        return messages;
    }

    @Override
    public void sendMessage(String message) {
        receive(message, true);
    }

    void receive(String message, boolean print) {
        messages.add(message);
        if (print) {
            server.output("[console] " + message);
        }
    }

    @Override
    public void sendMessage(String... lines) {
        for (String line : lines) {
            sendMessage(line);
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isPermissionSet(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                StandInConsole.this.sendMessage(Components.legacy(components));
            }
        };
    }

    @Override
    public String toString() {
        return "StandInConsole";
    }
}
