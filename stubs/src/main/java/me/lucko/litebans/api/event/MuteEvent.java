// Stand-in for LiteBans' API: the event fired when a player is muted.
package me.lucko.litebans.api.event;

public class MuteEvent extends PunishmentEvent {

    public MuteEvent(String player, String actor, String reason, long durationMillis) {
        super("MUTE", player, actor, reason, durationMillis);
    }
}
