// Stand-in Minecraft server: item meta (display name, lore, custom model data, flags, persistent data).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInItemMeta implements ItemMeta {

    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private StandInDataContainer data = new StandInDataContainer();

    /** A new, empty meta of the kind the material has. */
    public static ItemMeta forType(Material type) {
        return isHead(type) ? new StandInSkullMeta() : new StandInItemMeta();
    }

    /** A copy of the meta as the kind the material has (a head keeps its owner). */
    public static ItemMeta convert(ItemMeta meta, Material type) {
        StandInItemMeta source = (StandInItemMeta) meta;
        StandInItemMeta result = (StandInItemMeta) forType(type);
        source.copyTo(result);
        return result;
    }

    static boolean isHead(Material type) {
        return type == Material.PLAYER_HEAD || type == Material.SKELETON_SKULL || type == Material.ZOMBIE_HEAD
                || type == Material.CREEPER_HEAD;
    }

    protected void copyTo(StandInItemMeta target) {
        target.displayName = displayName;
        target.lore = lore == null ? null : new ArrayList<>(lore);
        target.customModelData = customModelData;
        target.flags = EnumSet.copyOf(flags);
        target.unbreakable = unbreakable;
        target.data = data.copy();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags) {
            flags.remove(flag);
        }
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(EnumSet.copyOf(flags));
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** True when nothing is set. */
    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && flags.isEmpty() && !unbreakable
                && data.isEmpty();
    }

    @Override
    public StandInItemMeta clone() {
        StandInItemMeta copy = this instanceof StandInSkullMeta ? new StandInSkullMeta() : new StandInItemMeta();
        copyTo(copy);
        return copy;
    }

    /** A plain map (no "==" keys) for ItemStack.serialize. */
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        if (displayName != null) {
            result.put("display-name", displayName);
        }
        if (lore != null) {
            result.put("lore", new ArrayList<>(lore));
        }
        if (customModelData != null) {
            result.put("custom-model-data", customModelData);
        }
        if (!flags.isEmpty()) {
            List<String> names = new ArrayList<>();
            flags.forEach(flag -> names.add(flag.name()));
            result.put("ItemFlags", names);
        }
        if (unbreakable) {
            result.put("Unbreakable", true);
        }
        if (!data.isEmpty()) {
            result.put("PublicBukkitValues", data.serialize());
        }
        return result;
    }

    public static ItemMeta deserialize(Map<?, ?> map, Material type) {
        StandInItemMeta meta = (StandInItemMeta) forType(type);
        meta.readFrom(map);
        return meta;
    }

    protected void readFrom(Map<?, ?> map) {
        if (map.get("display-name") != null) {
            displayName = String.valueOf(map.get("display-name"));
        }
        if (map.get("lore") instanceof List<?> lines) {
            List<String> loaded = new ArrayList<>();
            lines.forEach(line -> loaded.add(String.valueOf(line)));
            setLore(loaded);
        }
        if (map.get("custom-model-data") instanceof Number number) {
            customModelData = number.intValue();
        }
        if (map.get("ItemFlags") instanceof List<?> names) {
            for (Object name : names) {
                try {
                    flags.add(ItemFlag.valueOf(String.valueOf(name)));
                } catch (IllegalArgumentException ignored) {
                    // unknown flag
                }
            }
        }
        unbreakable = Boolean.TRUE.equals(map.get("Unbreakable"));
        if (map.get("PublicBukkitValues") instanceof Map<?, ?> values) {
            data = StandInDataContainer.deserialize(values);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StandInItemMeta other) || o.getClass() != getClass()) {
            return false;
        }
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && Objects.equals(customModelData, other.customModelData) && flags.equals(other.flags)
                && unbreakable == other.unbreakable && data.equals(other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, flags, unbreakable, data);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + serialize();
    }
}
