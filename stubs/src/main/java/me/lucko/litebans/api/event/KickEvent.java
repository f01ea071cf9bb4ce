// Stand-in for LiteBans' API: the event fired when a player is kicked.
package me.lucko.litebans.api.event;

public class KickEvent extends PunishmentEvent {

    public KickEvent(String player, String actor, String reason, long durationMillis) {
        super("KICK", player, actor, reason, durationMillis);
    }
}
