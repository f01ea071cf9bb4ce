// Stand-in for AdvancedBan's API: the event fired when a player is muted.
package me.leoko.advancedban.api.events;

public class MuteEvent extends PunishmentEvent {

    public MuteEvent(String player, String actor, String reason, long durationMillis) {
        super("MUTE", player, actor, reason, durationMillis);
    }
}
