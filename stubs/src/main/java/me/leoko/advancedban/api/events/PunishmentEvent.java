// Stand-in for AdvancedBan's API: what every AdvancedBan punishment event carries (the AdvancedBanHook reads these getters by reflection).
package me.leoko.advancedban.api.events;

import org.bukkit.event.Event;

import standin.StandInPlugins;

public abstract class PunishmentEvent extends Event {

    private final String type;
    private final String player;
    private final String actor;
    private final String reason;
    private final long durationMillis;
    private final long end;

    protected PunishmentEvent(String type, String player, String actor, String reason, long durationMillis) {
        this.type = type;
        this.player = player;
        this.actor = actor;
        this.reason = reason;
        this.durationMillis = durationMillis;
        this.end = durationMillis > 0 ? System.currentTimeMillis() + durationMillis : -1;
    }

    /** BAN, UNBAN, MUTE, UNMUTE, WARN, UNWARN or KICK. */
    public String getType() {
        return type;
    }

    /** The punished player's name. */
    public String getPlayer() {
        return player;
    }

    /** The staff member's name ("Console" for the console). */
    public String getActor() {
        return actor;
    }

    public String getReason() {
        return reason;
    }

    /** E.g. "1d" or "2h 30m"; null when permanent or not timed. */
    public String getDuration() {
        return StandInPlugins.formatDuration(durationMillis);
    }

    /** End time in epoch millis, -1 when permanent or not timed. */
    public long getEnd() {
        return end;
    }
}
