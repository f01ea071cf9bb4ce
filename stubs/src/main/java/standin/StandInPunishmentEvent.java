// Stand-in for LiteBans' and AdvancedBan's APIs: what every punishment event of theirs carries (the hooks read these getters by reflection).
package standin;

import org.bukkit.event.Event;

public abstract class StandInPunishmentEvent extends Event {

    private final String type;
    private final String player;
    private final String actor;
    private final String reason;
    private final long durationMillis;

    protected StandInPunishmentEvent(String type, String player, String actor, String reason, long durationMillis) {
        this.type = type;
        this.player = player;
        this.actor = actor;
        this.reason = reason;
        this.durationMillis = durationMillis;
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
}
