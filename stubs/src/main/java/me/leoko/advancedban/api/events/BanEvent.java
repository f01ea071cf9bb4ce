// Stand-in for AdvancedBan's API: the event fired when a player is banned.
package me.leoko.advancedban.api.events;

public class BanEvent extends PunishmentEvent {

    public BanEvent(String player, String actor, String reason, long durationMillis) {
        super("BAN", player, actor, reason, durationMillis);
    }
}
