// Stand-in for LibertyBans: the plugin named LibertyBans; a punishment made through it fires a PunishEvent on the Omnibus event bus that LibertyBansHook listens on.
package space.arim.libertybans;

import java.util.Locale;
import java.util.UUID;

import space.arim.libertybans.api.Operator;
import space.arim.libertybans.api.PlayerVictim;
import space.arim.libertybans.api.PunishmentType;
import space.arim.libertybans.api.event.PunishEvent;
import space.arim.libertybans.api.punish.Punishment;
import space.arim.omnibus.DefaultOmnibus;
import space.arim.omnibus.OmnibusProvider;

import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInPlugins;
import standin.StandInServer;

/**
 * Punish from a test with {@link #punish}, or from the console with
 * {@code libertybans <ban|mute|warn|kick> <target> <staff> [duration|perm] [reason...]}.
 * Only punishments fire PunishEvent (LibertyBans has no such event for undoing one).
 */
public class LibertyBans extends JavaPlugin {

    @Override
    public void onLoad() {
        // A fresh Omnibus per server run, so listeners of an earlier run in the same JVM do not linger.
        OmnibusProvider.setOmnibus(new DefaultOmnibus());
    }

    @Override
    public void onEnable() {
        StandInPlugins.registerCommand(this, "libertybans",
                "libertybans <ban|mute|warn|kick> <target> <staff> [duration|perm] [reason...]",
                (sender, args) -> StandInPlugins.punishFromArgs(sender, args, this::punish));
        getLogger().info("LibertyBans stand-in enabled");
    }

    /** type: BAN (or TEMPBAN), MUTE (or TEMPMUTE), WARN, KICK; duration 0 = permanent; staff null = console. */
    public void punish(String type, String target, String staff, String reason, long durationMillis) {
        PunishmentType kind = switch (type.toUpperCase(Locale.ROOT)) {
            case "BAN", "TEMPBAN" -> PunishmentType.BAN;
            case "MUTE", "TEMPMUTE" -> PunishmentType.MUTE;
            case "WARN" -> PunishmentType.WARN;
            case "KICK" -> PunishmentType.KICK;
            default -> throw new IllegalArgumentException("Unknown punishment type: " + type + " (LibertyBans: ban, mute, warn, kick)");
        };
        UUID uuid = StandInServer.offlineId(target);
        Operator operator = staff == null || staff.equalsIgnoreCase("console") ? Operator.CONSOLE : new Operator(staff);
        long duration = kind == PunishmentType.KICK ? 0 : durationMillis;
        Punishment punishment = new Punishment(kind, new PlayerVictim(target, uuid), operator, reason,
                duration);
        getLogger().info(kind + " " + target + " by " + operator.getName() + (reason != null ? ": " + reason : "")
                + (punishment.getDuration() != null ? " for " + punishment.getDuration() : ""));
        OmnibusProvider.getOmnibus().getEventBus().fireEvent(new PunishEvent(punishment));
    }
}
