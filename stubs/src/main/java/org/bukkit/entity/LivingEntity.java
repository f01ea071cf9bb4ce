// Stand-in for the Minecraft server API (Bukkit): an entity with health and potion effects.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    boolean hasPotionEffect(PotionEffectType type);

    Location getEyeLocation();

    /** The first non-air block along the line of sight within maxDistance (else the air block there). */
    Block getTargetBlock(Set<Material> transparent, int maxDistance);
}
