// Stand-in for AdvancedBan's API: the event fired when a player is warned.
package me.leoko.advancedban.api.events;

public class WarnEvent extends PunishmentEvent {

    public WarnEvent(String player, String actor, String reason, long durationMillis) {
        super("WARN", player, actor, reason, durationMillis);
    }
}
