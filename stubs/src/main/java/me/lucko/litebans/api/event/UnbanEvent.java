// Stand-in for LiteBans' API: the event fired when a player is unbanned.
package me.lucko.litebans.api.event;

public class UnbanEvent extends PunishmentEvent {

    public UnbanEvent(String player, String actor, String reason, long durationMillis) {
        super("UNBAN", player, actor, reason, durationMillis);
    }
}
