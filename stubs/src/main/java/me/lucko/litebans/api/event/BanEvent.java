// Stand-in for LiteBans' API: the event fired when a player is banned.
package me.lucko.litebans.api.event;

public class BanEvent extends PunishmentEvent {

    public BanEvent(String player, String actor, String reason, long durationMillis) {
        super("BAN", player, actor, reason, durationMillis);
    }
}
