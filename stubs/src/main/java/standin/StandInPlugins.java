// Stand-in for the plugins folder of a real server: the stand-in third-party plugins a run can load by name, plus a console command helper they share.
package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import me.leoko.advancedban.AdvancedBan;
import net.milkbowl.vault.Vault;
import space.arim.libertybans.LibertyBans;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInPlugins {

    /** Plugin name -> stand-in plugin class, in the order a run loads them. */
    public static final Map<String, Class<? extends JavaPlugin>> BY_NAME;

    static {
        Map<String, Class<? extends JavaPlugin>> map = new LinkedHashMap<>();
        map.put("PlaceholderAPI", PlaceholderAPIPlugin.class);
        map.put("Vault", Vault.class);
        map.put("LiteBans", litebans.LiteBans.class);
        map.put("AdvancedBan", AdvancedBan.class);
        map.put("LibertyBans", LibertyBans.class);
        BY_NAME = Collections.unmodifiableMap(map);
    }

    private StandInPlugins() {
    }

    /** Registers a console/player command for a stand-in plugin in the server's command map. */
    public static void registerCommand(JavaPlugin plugin, String name, String usage,
                                       BiConsumer<CommandSender, String[]> action) {
        ((StandInServer) plugin.getServer()).getCommandMap().register(plugin.getName().toLowerCase(),
                new SimpleCommand(name, usage, action));
    }

    private static final java.util.regex.Pattern DURATION = java.util.regex.Pattern.compile("(?:\\d+[smhdw])+");
    private static final java.util.regex.Pattern DURATION_PART = java.util.regex.Pattern.compile("(\\d+)([smhdw])");

    /** True for "perm", "permanent", a plain number (millis) or units like "1d", "2h30m", "10s", "1w". */
    public static boolean isDuration(String text) {
        String t = text.trim().toLowerCase();
        return t.equals("perm") || t.equals("permanent") || t.matches("\\d+") || DURATION.matcher(t).matches();
    }

    /** "perm"/"permanent"/"0" -> 0; "1d", "2h30m", "10s", "1w" -> millis; a plain number is millis. */
    public static long parseDuration(String text) {
        String t = text.trim().toLowerCase();
        if (!isDuration(t)) throw new IllegalArgumentException("Bad duration: " + text);
        if (t.startsWith("perm")) return 0;
        if (t.matches("\\d+")) return Long.parseLong(t);
        long total = 0;
        java.util.regex.Matcher m = DURATION_PART.matcher(t);
        while (m.find()) {
            long factor = switch (m.group(2)) {
                case "s" -> 1000L;
                case "m" -> 60_000L;
                case "h" -> 3_600_000L;
                case "d" -> 86_400_000L;
                default -> 604_800_000L;
            };
            total += Long.parseLong(m.group(1)) * factor;
        }
        return total;
    }

    /** 0 or less -> null (permanent / none); else e.g. "1d", "2h 30m". */
    public static String formatDuration(long millis) {
        if (millis <= 0) return null;
        long seconds = millis / 1000;
        StringBuilder sb = new StringBuilder();
        long[] sizes = {86400, 3600, 60, 1};
        String[] units = {"d", "h", "m", "s"};
        for (int i = 0; i < sizes.length; i++) {
            long n = seconds / sizes[i];
            seconds %= sizes[i];
            if (n > 0) sb.append(sb.length() > 0 ? " " : "").append(n).append(units[i]);
        }
        return sb.length() > 0 ? sb.toString() : millis + "ms";
    }

    /**
     * Runs "<type> <target> <staff> [duration|perm] [reason...]" against a ban plugin's punish method,
     * for the ban plugins' console commands (without a duration the punishment is permanent).
     */
    public static void punishFromArgs(CommandSender sender, String[] args, Punisher punisher) {
        if (args.length < 3) throw new IllegalArgumentException("Not enough arguments.");
        int reasonStart = args.length > 3 && isDuration(args[3]) ? 4 : 3;
        long duration = reasonStart == 4 ? parseDuration(args[3]) : 0;
        String reason = String.join(" ", java.util.Arrays.copyOfRange(args, reasonStart, args.length));
        punisher.punish(args[0], args[1], args[2], reason.isEmpty() ? null : reason, duration);
        sender.sendMessage("Punished " + args[1] + ": " + args[0].toUpperCase());
    }

    /** Logs the punishment and calls the event. */
    public static void fire(JavaPlugin plugin, StandInPunishmentEvent event) {
        plugin.getLogger().info(event.getType() + " " + event.getPlayer() + " by " + event.getActor()
                + (event.getReason() != null ? ": " + event.getReason() : "")
                + (event.getDuration() != null ? " for " + event.getDuration() : ""));
        plugin.getServer().getPluginManager().callEvent(event);
    }

    @FunctionalInterface
    public interface Punisher {
        void punish(String type, String target, String staff, String reason, long durationMillis);
    }

    private static final class SimpleCommand extends Command {
        private final String usage;
        private final BiConsumer<CommandSender, String[]> action;

        SimpleCommand(String name, String usage, BiConsumer<CommandSender, String[]> action) {
            super(name);
            this.usage = usage;
            this.action = action;
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            try {
                action.accept(sender, args);
            } catch (IllegalArgumentException e) {
                sender.sendMessage(e.getMessage());
                sender.sendMessage("Usage: " + usage);
            }
            return true;
        }
    }
}
