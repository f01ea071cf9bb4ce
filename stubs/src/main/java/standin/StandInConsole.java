// Stand-in Minecraft server: the console sender (name CONSOLE, op, every permission); records what it receives.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.ConsoleCommandSender;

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
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        // Every permission is granted, even a registered one whose default is false, which
        // Bukkit's console lacks unless its op status or an attachment gives it.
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
}
