// Stand-in for the Minecraft server API (Bukkit configuration): the root section of a configuration.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {

    void setDefaults(Configuration defaults);

    Configuration getDefaults();
}
