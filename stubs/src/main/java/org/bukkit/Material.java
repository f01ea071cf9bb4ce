// Stand-in for the Minecraft server API (Bukkit): materials (blocks and items) by their 1.20 names: those the plugin, its menus and config name, and a few common ones for tests.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, GOLD_ORE, DEEPSLATE_GOLD_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE,
    DEEPSLATE_EMERALD_ORE, ANCIENT_DEBRIS, CHEST, TRAPPED_CHEST, ENDER_CHEST, BARREL, SHULKER_BOX(1), HOPPER, DISPENSER,
    DROPPER, PACKED_ICE, GLASS_PANE, IRON_DOOR, BARRIER, PLAYER_HEAD, SKELETON_SKULL, ZOMBIE_HEAD, CREEPER_HEAD,
    GRAY_STAINED_GLASS_PANE, BLUE_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, PAPER, WRITABLE_BOOK(1), ARROW, COMPASS,
    BLAZE_ROD, ENDER_EYE, ENDER_PEARL(16), DIAMOND, POTION(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Exact constant name, or null. */
    public static Material getMaterial(String name) {
        if (name == null) {
            return null;
        }
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Lenient lookup: ignores case, a "minecraft:" prefix, spaces and dashes; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        String filtered = name.trim();
        if (filtered.toLowerCase(Locale.ROOT).startsWith("minecraft:")) {
            filtered = filtered.substring("minecraft:".length());
        }
        // Dashes become underscores in this stub; Bukkit drops them with other non-word characters
        // instead.
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replace('-', '_');
        return getMaterial(filtered);
    }
}
