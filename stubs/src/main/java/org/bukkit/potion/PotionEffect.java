// Stand-in for the Minecraft server API (Bukkit): a potion effect on a living entity.
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;

    /**
     * Keeps only the type; Bukkit also stores the other arguments.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        if (type == null) {
            throw new IllegalArgumentException("effect type cannot be null");
        }
        this.type = type;
    }

    public PotionEffectType getType() {
        return type;
    }
}
