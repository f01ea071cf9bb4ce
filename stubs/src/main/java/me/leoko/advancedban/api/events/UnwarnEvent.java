// Stand-in for AdvancedBan's API: the event fired when a warning is removed.
package me.leoko.advancedban.api.events;

public class UnwarnEvent extends PunishmentEvent {

    public UnwarnEvent(String player, String actor, String reason, long durationMillis) {
        super("UNWARN", player, actor, reason, durationMillis);
    }
}
