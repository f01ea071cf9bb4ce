// Stand-in for the Minecraft server API (Bukkit): a named command with aliases and a permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {

    /** Spigot's default message for a sender that lacks a command's permission. */
    public static final String DEFAULT_PERMISSION_MESSAGE = "\u00a7cI'm sorry, but you do not have permission to perform"
            + " this command. Please contact the server administrators if you believe that this is in error.";

    private final String name;
    private String label;
    private List<String> aliases = new ArrayList<>();
    private String permission;

    protected Command(String name) {
        this.name = name;
        this.label = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean setLabel(String label) {
        // Always succeeds in this stub; Bukkit returns false and keeps the label once the command
        // is registered.
        this.label = label;
        return true;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /** True when the sender may use the command (no permission set, or a ';'-separated one it has). */
    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) {
            return true;
        }
        for (String p : permission.split(";")) {
            if (target.hasPermission(p)) {
                return true;
            }
        }
        return false;
    }

    /** Like testPermissionSilent, but tells the sender when it lacks the permission. */
    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) {
            return true;
        }
        target.sendMessage(DEFAULT_PERMISSION_MESSAGE);
        return false;
    }
}
