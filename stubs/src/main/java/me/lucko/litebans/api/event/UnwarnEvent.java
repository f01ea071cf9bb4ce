// Stand-in for LiteBans' API: the event fired when a warning is removed.
package me.lucko.litebans.api.event;

public class UnwarnEvent extends PunishmentEvent {

    public UnwarnEvent(String player, String actor, String reason, long durationMillis) {
        super("UNWARN", player, actor, reason, durationMillis);
    }
}
