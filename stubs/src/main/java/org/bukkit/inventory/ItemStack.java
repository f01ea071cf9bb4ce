// Stand-in for the Minecraft server API (Bukkit): a stack of items with optional meta; saved to YAML as a map.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable {

    private final Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    @Deprecated
    public ItemStack(Material type, int amount, short damage) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    @Deprecated
    public void setDurability(short durability) {
        this.durability = durability;
    }

    /** A copy of the meta (a new empty one when none is set); null for air. */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        return type.isAir() ? null : StandInItemMeta.forType(type);
    }

    /** True when meta with something in it is set. */
    public boolean hasItemMeta() {
        return meta != null && !((StandInItemMeta) meta).isEmpty();
    }

    /** Stores a copy; null removes the meta. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : StandInItemMeta.convert(itemMeta, type);
        // Always true in this stub, whereas Bukkit returns false and leaves the meta unchanged
        // when the given meta does not apply to this material.
        return true;
    }

    /** Same type, durability and meta (amount ignored). */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.type && durability == stack.durability && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack stack && amount == stack.amount && isSimilar(stack);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** type, amount (when not 1), damage (when set) and meta (a plain map). */
    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        // Unlike Bukkit, no data-version entry under "v" is written ahead of the type.
        result.put("type", type.name());
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (durability != 0) {
            result.put("damage", (int) durability);
        }
        if (hasItemMeta()) {
            result.put("meta", ((StandInItemMeta) meta).serialize());
        }
        return result;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.getMaterial(String.valueOf(args.get("type")));
        if (type == null) {
            throw new IllegalArgumentException("Unknown material " + args.get("type"));
        }
        int amount = args.get("amount") instanceof Number n ? n.intValue() : 1;
        short damage = args.get("damage") instanceof Number n ? n.shortValue() : 0;
        ItemStack stack = new ItemStack(type, amount, damage);
        // Only a plain map is read as meta here, whereas Bukkit applies the entry only when it is
        // already an ItemMeta object, as its YAML loader produces.
        if (args.get("meta") instanceof Map<?, ?> metaMap) {
            stack.meta = StandInItemMeta.deserialize(metaMap, type);
        }
        return stack;
    }
}
