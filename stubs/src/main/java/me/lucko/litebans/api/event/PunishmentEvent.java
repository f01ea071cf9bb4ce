// Stand-in for LiteBans's API: the base of LiteBans's punishment events (the LiteBansHook reads their getters by reflection).
package me.lucko.litebans.api.event;

import standin.StandInPunishmentEvent;

public abstract class PunishmentEvent extends StandInPunishmentEvent {

    protected PunishmentEvent(String type, String player, String actor, String reason, long durationMillis) {
        super(type, player, actor, reason, durationMillis);
    }
}
