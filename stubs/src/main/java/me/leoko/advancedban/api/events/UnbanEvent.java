// Stand-in for AdvancedBan's API: the event fired when a player is unbanned.
package me.leoko.advancedban.api.events;

public class UnbanEvent extends PunishmentEvent {

    public UnbanEvent(String player, String actor, String reason, long durationMillis) {
        super("UNBAN", player, actor, reason, durationMillis);
    }
}
