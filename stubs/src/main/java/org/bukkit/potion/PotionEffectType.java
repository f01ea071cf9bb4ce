// Stand-in for the Minecraft server API (Bukkit): potion effect types (the one the plugin uses).
package org.bukkit.potion;

public final class PotionEffectType {

    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("NIGHT_VISION");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }
}
