// Stand-in for LiteBans: the plugin named LiteBans; a punishment made through it fires the me.lucko.litebans.api.event event LiteBansHook listens for.
package litebans;

import java.util.Locale;

import me.lucko.litebans.api.event.BanEvent;
import me.lucko.litebans.api.event.KickEvent;
import me.lucko.litebans.api.event.MuteEvent;
import me.lucko.litebans.api.event.PunishmentEvent;
import me.lucko.litebans.api.event.UnbanEvent;
import me.lucko.litebans.api.event.UnmuteEvent;
import me.lucko.litebans.api.event.UnwarnEvent;
import me.lucko.litebans.api.event.WarnEvent;

import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInPlugins;

/**
 * Punish from a test with {@link #punish}, or from the console with
 * {@code litebans <type> <target> <staff> [duration|perm] [reason...]}.
 */
public class LiteBans extends JavaPlugin {

    @Override
    public void onEnable() {
        StandInPlugins.registerCommand(this, "litebans",
                "litebans <ban|unban|mute|unmute|warn|unwarn|kick> <target> <staff> [duration|perm] [reason...]",
                (sender, args) -> StandInPlugins.punishFromArgs(sender, args, this::punish));
        getLogger().info("LiteBans stand-in enabled");
    }

    /** type: BAN (or TEMPBAN), UNBAN, MUTE (or TEMPMUTE), UNMUTE, WARN, UNWARN, KICK; duration 0 = permanent. */
    public void punish(String type, String target, String staff, String reason, long durationMillis) {
        String actor = staff == null ? "Console" : staff;
        PunishmentEvent event = switch (type.toUpperCase(Locale.ROOT)) {
            case "BAN", "TEMPBAN" -> new BanEvent(target, actor, reason, durationMillis);
            case "UNBAN" -> new UnbanEvent(target, actor, reason, 0);
            case "MUTE", "TEMPMUTE" -> new MuteEvent(target, actor, reason, durationMillis);
            case "UNMUTE" -> new UnmuteEvent(target, actor, reason, 0);
            case "WARN" -> new WarnEvent(target, actor, reason, durationMillis);
            case "UNWARN" -> new UnwarnEvent(target, actor, reason, 0);
            case "KICK" -> new KickEvent(target, actor, reason, 0);
            default -> throw new IllegalArgumentException("Unknown punishment type: " + type);
        };
        StandInPlugins.fire(this, event);
    }
}
