// Stand-in for LiteBans' API: the event fired when a player is warned.
package me.lucko.litebans.api.event;

public class WarnEvent extends PunishmentEvent {

    public WarnEvent(String player, String actor, String reason, long durationMillis) {
        super("WARN", player, actor, reason, durationMillis);
    }
}
