// Stand-in for LiteBans' API: the event fired when a player is unmuted.
package me.lucko.litebans.api.event;

public class UnmuteEvent extends PunishmentEvent {

    public UnmuteEvent(String player, String actor, String reason, long durationMillis) {
        super("UNMUTE", player, actor, reason, durationMillis);
    }
}
