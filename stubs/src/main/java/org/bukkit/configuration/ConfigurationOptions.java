// Stand-in for the Minecraft server API (Bukkit configuration): options of a configuration.
package org.bukkit.configuration;

public class ConfigurationOptions {
    private final Configuration configuration;
    private boolean copyDefaults = false;

    protected ConfigurationOptions(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration configuration() {
        return configuration;
    }

    /** The separator of paths; always '.'. */
    public char pathSeparator() {
        return '.';
    }

    /** When true, getKeys/getValues/isSet also see the defaults, so a save writes them too. */
    public boolean copyDefaults() {
        return copyDefaults;
    }

    public ConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
