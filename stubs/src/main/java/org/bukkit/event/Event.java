// Stand-in for the Minecraft server API (Bukkit): the base of all events (no handler lists: the server dispatches by class).
package org.bukkit.event;

public abstract class Event {

    private String name;

    public String getEventName() {
        if (name == null) {
            name = getClass().getSimpleName();
        }
        return name;
    }
}
