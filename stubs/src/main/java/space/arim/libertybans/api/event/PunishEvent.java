// Stand-in for LibertyBans' API: the event fired on the Omnibus event bus when a punishment is made (LibertyBansHook listens for it).
package space.arim.libertybans.api.event;

import space.arim.libertybans.api.punish.Punishment;

public class PunishEvent {

    private final Punishment punishment;

    public PunishEvent(Punishment punishment) {
        this.punishment = punishment;
    }

    public Punishment getPunishment() {
        return punishment;
    }
}
