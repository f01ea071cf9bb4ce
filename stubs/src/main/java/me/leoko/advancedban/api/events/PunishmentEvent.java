// Stand-in for AdvancedBan's API: the base of AdvancedBan's punishment events (the AdvancedBanHook reads their getters by reflection).
package me.leoko.advancedban.api.events;

import standin.StandInPunishmentEvent;

public abstract class PunishmentEvent extends StandInPunishmentEvent {

    protected PunishmentEvent(String type, String player, String actor, String reason, long durationMillis) {
        super(type, player, actor, reason, durationMillis);
    }
}
