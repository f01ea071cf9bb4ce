package com.jalveza.plugin.listeners;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.managers.SanctionsWebhookManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

/**
 * Captura comandos de sanciones (ban, tempban, ipban, tempipban, mute, tempmute, ipmute, iptempmute,
 * kick, warn/unwarn, unban, unmute) y los envía a los webhooks configurados en sanctions-webhooks.yml.
 *
 * Esta clase NO bloquea ni modifica el funcionamiento del comando original; solo observa.
 */
public class SanctionsCommandListener implements Listener {

    private final JalveZaPlugin plugin;
    // Looked up once: the server keeps one command map, and finding it takes reflection.
    private final CommandMap commandMap;

    public SanctionsCommandListener(JalveZaPlugin plugin) {
        this.plugin = plugin;
        this.commandMap = plugin.getServerCommandMap();
    }

    /**
     * MONITOR runs after every other handler, and ignoreCancelled skips commands another plugin
     * cancelled, so only commands that go on to run are reported; the event itself is never
     * changed.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        String raw = event.getMessage(); // suele empezar por '/'
        if (raw == null || raw.isEmpty()) return;
        // handle() expects the command line without the leading slash
        String line = raw.startsWith("/") ? raw.substring(1) : raw;
        // The event comes before the command's own permission check: a command the player may
        // not run sanctions no one.
        Command command = commandMap == null ? null : commandMap.getCommand(line.trim().split("\\s+")[0]);
        // An unknown label or a missing command map still reaches handle(), so only commands the
        // server knows can be filtered out by permission.
        if (command != null && !command.testPermissionSilent(event.getPlayer())) return;
        handle(event.getPlayer().getName(), line);
    }

    /**
     * Console commands skip the permission check and are always reported with "Console" as the
     * staff name.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onConsoleCommand(ServerCommandEvent event) {
        String cmd = event.getCommand();
        if (cmd == null || cmd.isEmpty()) return;
        handle("Console", cmd);
    }

    private void handle(String staff, String commandLine) {
        // Normalize command line: we expect commandLine to be the raw line without leading '/', e.g. "ban PlayerName reason" or "ban PlayerName 1h reason"
        String[] parts = commandLine.trim().split("\\s+");
        if (parts.length == 0) return;

        // Matching is on the exact lowercased label, so a namespaced form such as plugin:ban falls
        // through to default and is not reported.
        String base = parts[0].toLowerCase();
        SanctionsWebhookManager manager = plugin.getSanctionsWebhookManager();
        if (manager == null) return;

        switch (base) {
            case "ban":
            case "tempban":
            case "ipban":
            case "tempipban":
            case "iptempban": {
                // Every IP label here contains "ip" and neither "ban" nor "tempban" does, which is
                // what splits BANIP from BAN.
                boolean isIp = base.contains("ip");
                SanctionsWebhookManager.SanctionType type = isIp ? SanctionsWebhookManager.SanctionType.BANIP : SanctionsWebhookManager.SanctionType.BAN;
                Parsed p = parseTargetReasonDuration(parts);

                com.jalveza.plugin.utils.ConsoleUtil.debug(plugin, "[SanctionsCommandListener] Detected " + base + " command: staff=" + staff + ", target=" + p.target + ", reason=" + p.reason);
                manager.sendSanction(type, p.target, staff, p.reason, p.duration, null, null);
                break;
            }
            case "unban":
            case "pardon": {
                Parsed p = parseTargetReasonDuration(parts);
                com.jalveza.plugin.utils.ConsoleUtil.debug(plugin, "[SanctionsCommandListener] Detected " + base + " command: staff=" + staff + ", target=" + p.target);
                // Any duration is dropped for unbans, but text after the target still goes out as
                // the reason.
                manager.sendSanction(SanctionsWebhookManager.SanctionType.UNBAN, p.target, staff, p.reason, null, null, null);
                break;
            }
            case "mute":
            case "tempmute":
            case "ipmute":
            case "iptempmute":
            case "tempmuteip":
            case "unmute": {
                // ipmute/iptempmute se mapean a mute (no hay tipo ipmute en el enum)
                Parsed p = parseTargetReasonDuration(parts);
                // Among these labels only "unmute" contains that substring; all IP and temp
                // variants report as MUTE.
                if (base.contains("unmute")) {
                    com.jalveza.plugin.utils.ConsoleUtil.debug(plugin, "[SanctionsCommandListener] Detected unmute command: staff=" + staff + ", target=" + p.target);
                    manager.sendSanction(SanctionsWebhookManager.SanctionType.UNMUTE, p.target, staff, p.reason, null, null, null);
                } else {
                    com.jalveza.plugin.utils.ConsoleUtil.debug(plugin, "[SanctionsCommandListener] Detected mute command: staff=" + staff + ", target=" + p.target + ", duration=" + p.duration);
                    manager.sendSanction(SanctionsWebhookManager.SanctionType.MUTE, p.target, staff, p.reason, p.duration, null, null);
                }
                break;
            }
            case "kick": {
                Parsed p = parseTargetReasonDuration(parts);
                com.jalveza.plugin.utils.ConsoleUtil.debug(plugin, "[SanctionsCommandListener] Detected kick command: staff=" + staff + ", target=" + p.target + ", reason=" + p.reason);
                manager.sendSanction(SanctionsWebhookManager.SanctionType.KICK, p.target, staff, p.reason, null, null, null);
                break;
            }
            case "warn":
            case "unwarn": {
                Parsed p = parseTargetReasonDuration(parts);
                if (base.contains("unwarn")) {
                    com.jalveza.plugin.utils.ConsoleUtil.debug(plugin, "[SanctionsCommandListener] Detected unwarn command: staff=" + staff + ", target=" + p.target);
                    manager.sendSanction(SanctionsWebhookManager.SanctionType.UNWARN, p.target, staff, p.reason, null, null, null);
                } else {
                    com.jalveza.plugin.utils.ConsoleUtil.debug(plugin, "[SanctionsCommandListener] Detected warn command: staff=" + staff + ", target=" + p.target + ", reason=" + p.reason);
                    manager.sendSanction(SanctionsWebhookManager.SanctionType.WARN, p.target, staff, p.reason, null, null, null);
                }
                break;
            }
            default:
                // no-op
        }
    }

    // Parse following approx formats:
    // /ban <player> <reason...>
    // /ban <player> <duration> <reason...>
    // /ipban <player> ...
    // /mute <player> ...
    // /unban <player> ...
    private Parsed parseTargetReasonDuration(String[] parts) {
        // parts[0] is the command (we removed leading slash)
        String target = parts.length > 1 ? parts[1] : "Unknown";
        // Only parts[2] is tested as a duration. "ban Steve 1h grief spam" gives target Steve,
        // duration 1h and reason "grief spam"; "ban Steve grief" gives reason "grief" and no
        // duration; a bare "ban" gives target Unknown and an empty reason, which the manager turns
        // into its default text.
        String duration = null;
        String reason = "";

        // If parts length >= 3, check if parts[2] looks like a duration (1h, 2d, 3m, 7h30m etc.)
        if (parts.length > 2) {
            String second = parts[2];
            // A reason whose first word looks like a duration, such as "3d", is taken as the
            // duration instead.
            if (looksLikeDuration(second)) {
                duration = second;
                if (parts.length > 3) {
                    reason = joinFrom(parts, 3);
                }
            } else {
                // no duration, reason starts at index 2
                reason = joinFrom(parts, 2);
            }
        }

        return new Parsed(target, reason.trim(), duration);
    }

    /**
     * Case-insensitive: one or more number-unit pairs using s, m, h, d, w or y, as in 1h, 7H30m or
     * 10m30s. A bare number such as 30 is not a duration and stays in the reason.
     */
    private boolean looksLikeDuration(String token) {
        if (token == null) return false;
        String t = token.toLowerCase();
        // matches patterns like 1h, 5m, 2d, 1w, 10m30s etc.
        return t.matches("\\d+[smhdwy]") || t.matches("\\d+[smhdwySMHDWY]+") || t.matches("\\d+[smhdwy]+(\\d+[smhdwy]+)*");
    }

    /**
     * Rejoins with single spaces, so runs of whitespace in the reason collapse, because parts came
     * from a split on \s+.
     */
    private String joinFrom(String[] arr, int idx) {
        StringBuilder sb = new StringBuilder();
        for (int i = idx; i < arr.length; i++) {
            if (i > idx) sb.append(' ');
            sb.append(arr[i]);
        }
        return sb.toString();
    }

    /**
     * Result holder: duration is null when none was given, and reason is never null.
     */
    private static class Parsed {
        final String target;
        final String reason;
        final String duration;

        Parsed(String target, String reason, String duration) {
            this.target = target;
            this.reason = reason;
            this.duration = duration;
        }
    }
}
