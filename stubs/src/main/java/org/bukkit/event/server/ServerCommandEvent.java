// Stand-in for the Minecraft server API (Bukkit): the console runs a command (no leading '/'); cancelling stops it.
package org.bukkit.event.server;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class ServerCommandEvent extends Event implements Cancellable {

    /**
     * Final here; Bukkit allows setCommand.
     */
    private final String command;
    private boolean cancel;

    public ServerCommandEvent(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
