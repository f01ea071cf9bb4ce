// Stand-in Minecraft server: the command map (names, aliases and "prefix:name", case-insensitive).
package standin;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

public final class StandInCommandMap implements CommandMap {

    private final Map<String, Command> knownCommands = Collections.synchronizedMap(new LinkedHashMap<>());

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        return register(command.getName(), fallbackPrefix, command);
    }

    @Override
    public boolean register(String label, String fallbackPrefix, Command command) {
        label = label.toLowerCase(Locale.ENGLISH).trim();
        fallbackPrefix = fallbackPrefix.toLowerCase(Locale.ENGLISH).trim();
        boolean registered = register(label, command, false, fallbackPrefix);
        // Unlike Bukkit's SimpleCommandMap, aliases that lose their label stay in the command's
        // alias list, and command.register(this) is never called.
        for (String alias : command.getAliases()) {
            register(alias.toLowerCase(Locale.ENGLISH).trim(), command, true, fallbackPrefix);
        }
        if (!registered) {
            command.setLabel(fallbackPrefix + ":" + label);
        }
        return registered;
    }

    /** The label is taken only when free; "prefix:label" is always registered. */
    private boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
        knownCommands.put(fallbackPrefix + ":" + label, command);
        if (knownCommands.containsKey(label)) {
            Command existing = knownCommands.get(label);
            if (isAlias || existing.getLabel().equals(label)) {
                return false;
            }
        }
        knownCommands.put(label, command);
        if (!isAlias) {
            command.setLabel(label);
        }
        return true;
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ENGLISH));
    }

    /** Every label (names, aliases, "prefix:name") and its command. */
    public Map<String, Command> getKnownCommands() {
        synchronized (knownCommands) {
            return new LinkedHashMap<>(knownCommands);
        }
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        String[] args = commandLine.split(" ");
        if (args.length == 0) {
            return false;
        }
        String sentCommandLabel = args[0].toLowerCase(Locale.ENGLISH);
        Command target = getCommand(sentCommandLabel);
        if (target == null) {
            return false;
        }
        // A RuntimeException from execute reaches the caller unwrapped here; Bukkit wraps it in a
        // CommandException.
        target.execute(sender, sentCommandLabel, Arrays.copyOfRange(args, 1, args.length));
        return true;
    }
}
