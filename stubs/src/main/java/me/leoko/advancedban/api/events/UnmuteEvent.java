// Stand-in for AdvancedBan's API: the event fired when a player is unmuted.
package me.leoko.advancedban.api.events;

public class UnmuteEvent extends PunishmentEvent {

    public UnmuteEvent(String player, String actor, String reason, long durationMillis) {
        super("UNMUTE", player, actor, reason, durationMillis);
    }
}
