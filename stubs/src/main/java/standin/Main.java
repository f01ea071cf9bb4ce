// Stand-in Minecraft server: the host's part from the command line (start with a plugin jar, act from stdin, print what happens).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

import me.clip.placeholderapi.PlaceholderAPI;

/**
 * Usage: Main PLUGIN_JAR [--dir DIR] [--with A,B,...] [--name NAME] [--version VERSION], then one action a line on
 * standard input (see the README): join, quit, op, perm, cmd, chat, click, use, interact, attack, hold, give, break,
 * place, drop, pickup, move, console, tick, tps, pmsg, papi, inv, wait, stop.
 */
public final class Main {

    private final StandInServer server;
    private final PrintStream out;

    private Main(StandInServer server, PrintStream out) {
        this.server = server;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        String jar = null;
        String dir = "run";
        List<String> with = new ArrayList<>();
        String name = null;
        String version = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> dir = args[++i];
                case "--with" -> with.addAll(Arrays.asList(args[++i].split(",")));
                case "--name" -> name = args[++i];
                case "--version" -> version = args[++i];
                default -> jar = args[i];
            }
        }
        if (jar == null) {
            System.err.println("usage: Main PLUGIN_JAR [--dir DIR] [--with PlaceholderAPI,Vault,...] [--name NAME] [--version VERSION]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File(dir), name == null ? "Paper" : name,
                version == null ? "git-Paper-1 (MC: 1.20.4)" : version);
        server.setOutput(out::println);
        for (String builtin : with) {
            String wanted = builtin.trim();
            String known = StandInPlugins.BY_NAME.keySet().stream().filter(wanted::equalsIgnoreCase).findFirst().orElse(null);
            if (known != null) {
                server.loadBuiltin(known, StandInPlugins.BY_NAME.get(known));
            } else if (!wanted.isEmpty()) {
                out.println("[error] no stand-in plugin " + wanted + " (known: " + StandInPlugins.BY_NAME.keySet() + ")");
            }
        }
        server.loadPlugin(new File(jar));
        server.enablePlugins();
        new Main(server, out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        out.flush();
        System.exit(0);
    }

    private void run(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            out.println("> " + trimmed);
            if (trimmed.equals("stop")) {
                break;
            }
            try {
                act(trimmed);
            } catch (RuntimeException e) {
                out.println("[error] " + e);
            }
        }
        server.stop();
        out.println("[stopped]");
    }

    private void act(String line) {
        String[] words = line.split("\\s+");
        String action = words[0].toLowerCase(Locale.ROOT);
        switch (action) {
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(player(words[1]));
            case "op" -> player(words[1]).setOp(true);
            case "perm" -> player(words[1]).addPermission(words[2], words.length < 4 || Boolean.parseBoolean(words[3]));
            case "cmd" -> player(words[1]).command(rest(line, 2));
            case "chat" -> player(words[1]).chat(rest(line, 2));
            case "click" -> player(words[1]).click(Integer.parseInt(words[2]),
                    words.length > 3 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
            case "use" -> {
                Action use = Action.valueOf(words[2].toUpperCase(Locale.ROOT));
                StandInBlock block = null;
                if (words.length >= 6) {
                    block = server.world().blockAt(Integer.parseInt(words[3]), Integer.parseInt(words[4]),
                            Integer.parseInt(words[5]));
                    if (words.length >= 7) {
                        block.setType(material(words[6]));
                    }
                }
                player(words[1]).use(use, block);
            }
            case "interact" -> player(words[1]).interact(player(words[2]));
            case "attack" -> player(words[1]).attack(player(words[2]));
            case "hold" -> player(words[1]).getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
            case "give" -> player(words[1]).getInventory().addItem(new ItemStack(material(words[2]),
                    words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "break", "place" -> {
                StandInBlock block = server.world().blockAt(Integer.parseInt(words[3]), Integer.parseInt(words[4]),
                        Integer.parseInt(words[5]));
                block.setType(material(words[2]));
                boolean done = action.equals("break") ? player(words[1]).breakBlock(block) : player(words[1]).placeBlock(block);
                out.println("[" + words[1] + " " + action + (done ? "s] " : " cancelled] ") + words[2]);
            }
            case "drop" -> {
                boolean done = player(words[1]).drop(Integer.parseInt(words[2]));
                out.println("[" + words[1] + (done ? " drops] slot " : " drop cancelled] slot ") + words[2]);
            }
            case "pickup" -> {
                boolean done = player(words[1]).pickup(new ItemStack(material(words[2])));
                out.println("[" + words[1] + (done ? " picks up] " : " pickup cancelled] ") + words[2]);
            }
            case "move" -> {
                StandInPlayer player = player(words[1]);
                boolean moved = player.moveTo(Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]));
                out.println("[" + words[1] + (moved ? " moves] " : " stays] ") + position(player));
            }
            case "console" -> server.consoleCommand(rest(line, 1));
            case "tick" -> server.tick(Integer.parseInt(words[1]));
            case "tps" -> server.setTps(Double.parseDouble(words[1]));
            case "pmsg" -> server.pluginMessage(player(words[1]), words[2], StandInServer.encodePluginMessage(fields(rest(line, 3))));
            case "papi" -> {
                StandInPlayer online = server.player(words[1]);
                OfflinePlayer target = online != null ? online : server.getOfflinePlayer(words[1]);
                out.println("[papi] " + PlaceholderAPI.setPlaceholders(target, rest(line, 2)));
            }
            case "inv" -> server.printInventory("[" + words[1] + " has open] ", player(words[1]).getOpenInventory());
            case "wait" -> server.awaitAsync();
            default -> out.println("[error] unknown action " + words[0]);
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = server.player(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
    }

    private static String position(StandInPlayer player) {
        return player.getLocation().getX() + " " + player.getLocation().getY() + " " + player.getLocation().getZ();
    }

    /** The line after its first n words. */
    private static String rest(String line, int words) {
        String[] parts = line.trim().split("\\s+", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    /** Space-separated fields; "double quotes" keep spaces. */
    private static List<String> fields(String text) {
        List<String> fields = new ArrayList<>();
        StringBuilder current = null;
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (current == null) {
                    current = new StringBuilder();
                }
            } else if (c == ' ' && !quoted) {
                if (current != null) {
                    fields.add(current.toString());
                    current = null;
                }
            } else {
                if (current == null) {
                    current = new StringBuilder();
                }
                current.append(c);
            }
        }
        if (current != null) {
            fields.add(current.toString());
        }
        return fields;
    }
}
