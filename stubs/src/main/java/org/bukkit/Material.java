// Stand-in for the Minecraft server API (Bukkit): materials (blocks and items) by their 1.20 names.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(true, 64), STONE(true, 64), GRANITE(true, 64), DIORITE(true, 64), ANDESITE(true, 64), DEEPSLATE(true, 64),
    COBBLED_DEEPSLATE(true, 64), TUFF(true, 64), CALCITE(true, 64), GRASS_BLOCK(true, 64), DIRT(true, 64),
    COARSE_DIRT(true, 64), PODZOL(true, 64), COBBLESTONE(true, 64), MOSSY_COBBLESTONE(true, 64),
    OAK_PLANKS(true, 64), SPRUCE_PLANKS(true, 64), BIRCH_PLANKS(true, 64), OAK_LOG(true, 64), SPRUCE_LOG(true, 64),
    BIRCH_LOG(true, 64), OAK_LEAVES(true, 64), SAND(true, 64), RED_SAND(true, 64), GRAVEL(true, 64), CLAY(true, 64),
    SANDSTONE(true, 64), BEDROCK(true, 64), OBSIDIAN(true, 64), CRYING_OBSIDIAN(true, 64), NETHERRACK(true, 64),
    SOUL_SAND(true, 64), END_STONE(true, 64), GLOWSTONE(true, 64), SEA_LANTERN(true, 64), WATER(true, 64),
    LAVA(true, 64), COAL_ORE(true, 64), DEEPSLATE_COAL_ORE(true, 64), IRON_ORE(true, 64),
    DEEPSLATE_IRON_ORE(true, 64), COPPER_ORE(true, 64), DEEPSLATE_COPPER_ORE(true, 64), GOLD_ORE(true, 64),
    DEEPSLATE_GOLD_ORE(true, 64), NETHER_GOLD_ORE(true, 64), REDSTONE_ORE(true, 64),
    DEEPSLATE_REDSTONE_ORE(true, 64), LAPIS_ORE(true, 64), DEEPSLATE_LAPIS_ORE(true, 64), DIAMOND_ORE(true, 64),
    DEEPSLATE_DIAMOND_ORE(true, 64), EMERALD_ORE(true, 64), DEEPSLATE_EMERALD_ORE(true, 64),
    NETHER_QUARTZ_ORE(true, 64), ANCIENT_DEBRIS(true, 64), RAW_IRON_BLOCK(true, 64), RAW_GOLD_BLOCK(true, 64),
    RAW_COPPER_BLOCK(true, 64), COAL_BLOCK(true, 64), IRON_BLOCK(true, 64), GOLD_BLOCK(true, 64),
    DIAMOND_BLOCK(true, 64), EMERALD_BLOCK(true, 64), LAPIS_BLOCK(true, 64), REDSTONE_BLOCK(true, 64),
    NETHERITE_BLOCK(true, 64), QUARTZ_BLOCK(true, 64), SPAWNER(true, 64), CHEST(true, 64), TRAPPED_CHEST(true, 64),
    ENDER_CHEST(true, 64), BARREL(true, 64), SHULKER_BOX(true, 1), HOPPER(true, 64), DISPENSER(true, 64),
    DROPPER(true, 64), FURNACE(true, 64), BLAST_FURNACE(true, 64), SMOKER(true, 64), CRAFTING_TABLE(true, 64),
    ENCHANTING_TABLE(true, 64), ANVIL(true, 64), BEACON(true, 64), BOOKSHELF(true, 64), JUKEBOX(true, 64),
    NOTE_BLOCK(true, 64), TNT(true, 64), ICE(true, 64), PACKED_ICE(true, 64), BLUE_ICE(true, 64),
    SNOW_BLOCK(true, 64), GLASS(true, 64), GLASS_PANE(true, 64), IRON_BARS(true, 64), WHITE_WOOL(true, 64),
    RED_WOOL(true, 64), BLACK_WOOL(true, 64), HAY_BLOCK(true, 64), SPONGE(true, 64), TORCH(true, 64),
    REDSTONE_TORCH(true, 64), LEVER(true, 64), STONE_BUTTON(true, 64), OAK_BUTTON(true, 64), OAK_DOOR(true, 64),
    IRON_DOOR(true, 64), OAK_SIGN(true, 16), LADDER(true, 64), COMMAND_BLOCK(true, 64), BARRIER(true, 64),
    STRUCTURE_VOID(true, 64), LIGHT(true, 64), PLAYER_HEAD(true, 64), SKELETON_SKULL(true, 64),
    ZOMBIE_HEAD(true, 64), CREEPER_HEAD(true, 64), WHITE_STAINED_GLASS_PANE(true, 64),
    ORANGE_STAINED_GLASS_PANE(true, 64), MAGENTA_STAINED_GLASS_PANE(true, 64),
    LIGHT_BLUE_STAINED_GLASS_PANE(true, 64), YELLOW_STAINED_GLASS_PANE(true, 64), LIME_STAINED_GLASS_PANE(true, 64),
    PINK_STAINED_GLASS_PANE(true, 64), GRAY_STAINED_GLASS_PANE(true, 64), LIGHT_GRAY_STAINED_GLASS_PANE(true, 64),
    CYAN_STAINED_GLASS_PANE(true, 64), PURPLE_STAINED_GLASS_PANE(true, 64), BLUE_STAINED_GLASS_PANE(true, 64),
    BROWN_STAINED_GLASS_PANE(true, 64), GREEN_STAINED_GLASS_PANE(true, 64), RED_STAINED_GLASS_PANE(true, 64),
    BLACK_STAINED_GLASS_PANE(true, 64), WHITE_STAINED_GLASS(true, 64), RED_STAINED_GLASS(true, 64),
    BLACK_STAINED_GLASS(true, 64),
    // items
    PAPER(false, 64), BOOK(false, 64), WRITABLE_BOOK(false, 1), WRITTEN_BOOK(false, 16), ENCHANTED_BOOK(false, 1),
    KNOWLEDGE_BOOK(false, 1), NAME_TAG(false, 64), LEAD(false, 64), ARROW(false, 64), SPECTRAL_ARROW(false, 64),
    COMPASS(false, 64), RECOVERY_COMPASS(false, 64), CLOCK(false, 64), MAP(false, 64), FILLED_MAP(false, 64),
    BLAZE_ROD(false, 64), BLAZE_POWDER(false, 64), ENDER_EYE(false, 64), ENDER_PEARL(false, 16),
    NETHER_STAR(false, 64), STICK(false, 64), STRING(false, 64), FEATHER(false, 64), BONE(false, 64),
    SLIME_BALL(false, 64), SNOWBALL(false, 16), EGG(false, 16), GUNPOWDER(false, 64), FLINT(false, 64),
    COAL(false, 64), CHARCOAL(false, 64), RAW_IRON(false, 64), RAW_GOLD(false, 64), RAW_COPPER(false, 64),
    IRON_INGOT(false, 64), GOLD_INGOT(false, 64), COPPER_INGOT(false, 64), NETHERITE_INGOT(false, 64),
    NETHERITE_SCRAP(false, 64), DIAMOND(false, 64), EMERALD(false, 64), LAPIS_LAZULI(false, 64), REDSTONE(false, 64),
    QUARTZ(false, 64), GOLD_NUGGET(false, 64), IRON_NUGGET(false, 64), EXPERIENCE_BOTTLE(false, 64),
    FIREWORK_ROCKET(false, 64), FIRE_CHARGE(false, 64), APPLE(false, 64), GOLDEN_APPLE(false, 64),
    ENCHANTED_GOLDEN_APPLE(false, 64), BREAD(false, 64), COOKED_BEEF(false, 64), COOKED_PORKCHOP(false, 64),
    GOLDEN_CARROT(false, 64), CAKE(false, 1), POTION(false, 1), SPLASH_POTION(false, 1), LINGERING_POTION(false, 1),
    GLASS_BOTTLE(false, 64), MILK_BUCKET(false, 1), WATER_BUCKET(false, 1), LAVA_BUCKET(false, 1), BUCKET(false, 16),
    WOODEN_SWORD(false, 1), STONE_SWORD(false, 1), IRON_SWORD(false, 1), GOLDEN_SWORD(false, 1),
    DIAMOND_SWORD(false, 1), NETHERITE_SWORD(false, 1), WOODEN_AXE(false, 1), STONE_AXE(false, 1),
    IRON_AXE(false, 1), GOLDEN_AXE(false, 1), DIAMOND_AXE(false, 1), NETHERITE_AXE(false, 1),
    WOODEN_PICKAXE(false, 1), STONE_PICKAXE(false, 1), IRON_PICKAXE(false, 1), GOLDEN_PICKAXE(false, 1),
    DIAMOND_PICKAXE(false, 1), NETHERITE_PICKAXE(false, 1), WOODEN_SHOVEL(false, 1), IRON_SHOVEL(false, 1),
    DIAMOND_SHOVEL(false, 1), WOODEN_HOE(false, 1), DIAMOND_HOE(false, 1), LEATHER_HELMET(false, 1),
    LEATHER_CHESTPLATE(false, 1), LEATHER_LEGGINGS(false, 1), LEATHER_BOOTS(false, 1), IRON_HELMET(false, 1),
    IRON_CHESTPLATE(false, 1), IRON_LEGGINGS(false, 1), IRON_BOOTS(false, 1), GOLDEN_HELMET(false, 1),
    GOLDEN_CHESTPLATE(false, 1), GOLDEN_LEGGINGS(false, 1), GOLDEN_BOOTS(false, 1), DIAMOND_HELMET(false, 1),
    DIAMOND_CHESTPLATE(false, 1), DIAMOND_LEGGINGS(false, 1), DIAMOND_BOOTS(false, 1), NETHERITE_HELMET(false, 1),
    NETHERITE_CHESTPLATE(false, 1), NETHERITE_LEGGINGS(false, 1), NETHERITE_BOOTS(false, 1), TURTLE_HELMET(false, 1),
    ELYTRA(false, 1), SHIELD(false, 1), BOW(false, 1), CROSSBOW(false, 1), TRIDENT(false, 1), FISHING_ROD(false, 1),
    SHEARS(false, 1), FLINT_AND_STEEL(false, 1), CARROT_ON_A_STICK(false, 1), TOTEM_OF_UNDYING(false, 1),
    SPYGLASS(false, 1), DEBUG_STICK(false, 1), WHITE_DYE(false, 64), ORANGE_DYE(false, 64), MAGENTA_DYE(false, 64),
    LIGHT_BLUE_DYE(false, 64), YELLOW_DYE(false, 64), LIME_DYE(false, 64), PINK_DYE(false, 64), GRAY_DYE(false, 64),
    LIGHT_GRAY_DYE(false, 64), CYAN_DYE(false, 64), PURPLE_DYE(false, 64), BLUE_DYE(false, 64), BROWN_DYE(false, 64),
    GREEN_DYE(false, 64), RED_DYE(false, 64), BLACK_DYE(false, 64), INK_SAC(false, 64), GLOW_INK_SAC(false, 64);

    private final boolean block;
    private final int maxStackSize;

    Material(boolean block, int maxStackSize) {
        this.block = block;
        this.maxStackSize = maxStackSize;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isItem() {
        return this != AIR && this != WATER && this != LAVA;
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
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replace('-', '_');
        return getMaterial(filtered);
    }
}
