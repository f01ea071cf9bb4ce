// Stand-in for AdvancedBan's API: the event fired when a player is kicked.
package me.leoko.advancedban.api.events;

public class KickEvent extends PunishmentEvent {

    public KickEvent(String player, String actor, String reason, long durationMillis) {
        super("KICK", player, actor, reason, durationMillis);
    }
}
