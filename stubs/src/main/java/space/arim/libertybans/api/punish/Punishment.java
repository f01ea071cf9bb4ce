// Stand-in for LibertyBans' API: a punishment as LibertyBansHook reads it (type, victim, operator, reason, duration).
package space.arim.libertybans.api.punish;

import space.arim.libertybans.api.Operator;
import space.arim.libertybans.api.PlayerVictim;
import space.arim.libertybans.api.PunishmentType;

import standin.StandInPlugins;

public class Punishment {
    private final PunishmentType type;
    private final PlayerVictim victim;
    private final Operator operator;
    private final String reason;
    private final long durationMillis;
    public Punishment(PunishmentType type, PlayerVictim victim, Operator operator, String reason, long durationMillis) {
        this.type = type;
        this.victim = victim;
        this.operator = operator;
        this.reason = reason;
        this.durationMillis = durationMillis;
    }

    public PunishmentType getType() {
        return type;
    }

    public PlayerVictim getVictim() {
        return victim;
    }

    public Operator getActor() {
        return operator;
    }

    public String getReason() {
        return reason;
    }

    /** E.g. "1d" or "2h 30m"; null when permanent. */
    public String getDuration() {
        return StandInPlugins.formatDuration(durationMillis);
    }
}
