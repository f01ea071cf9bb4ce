// Stand-in Minecraft server: item meta (display name, lore, persistent data).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInItemMeta implements ItemMeta {

    private String displayName;
    private List<String> lore;
    private StandInDataContainer data = new StandInDataContainer();

    /** A new, empty meta of the kind the material has. */
    public static ItemMeta forType(Material type) {
        // Only the four head materials listed in isHead get a skull meta here; every other
        // material, including wither skeleton skulls, dragon heads and the kinds Bukkit gives
        // book, potion or leather-armour meta, gets a plain StandInItemMeta.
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
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** True when nothing is set. */
    public boolean isEmpty() {
        return displayName == null && lore == null && data.isEmpty();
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
                && data.equals(other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, data);
    }
}
