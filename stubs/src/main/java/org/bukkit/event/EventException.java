// Stand-in for the Minecraft server API (Bukkit): an event handler failed.
package org.bukkit.event;

public class EventException extends Exception {

    public EventException(Throwable cause) {
        super(cause);
    }
}
