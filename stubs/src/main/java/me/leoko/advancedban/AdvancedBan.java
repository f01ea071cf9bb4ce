// Stand-in for AdvancedBan: the plugin named AdvancedBan; a punishment made through it fires the me.leoko.advancedban.api.events event AdvancedBanHook listens for.
package me.leoko.advancedban;

import java.util.Locale;

import me.leoko.advancedban.api.events.BanEvent;
import me.leoko.advancedban.api.events.KickEvent;
import me.leoko.advancedban.api.events.MuteEvent;
import me.leoko.advancedban.api.events.PunishmentEvent;
import me.leoko.advancedban.api.events.UnbanEvent;
import me.leoko.advancedban.api.events.UnmuteEvent;
import me.leoko.advancedban.api.events.UnwarnEvent;
import me.leoko.advancedban.api.events.WarnEvent;

import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInPlugins;

/**
 * Punish from a test with {@link #punish}, or from the console with
 * {@code advancedban <type> <target> <staff> [duration|perm] [reason...]}.
 */
public class AdvancedBan extends JavaPlugin {

    @Override
    public void onEnable() {
        StandInPlugins.registerCommand(this, "advancedban",
                "advancedban <ban|unban|mute|unmute|warn|unwarn|kick> <target> <staff> [duration|perm] [reason...]",
                (sender, args) -> StandInPlugins.punishFromArgs(sender, args, this::punish));
        getLogger().info("AdvancedBan stand-in enabled");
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
