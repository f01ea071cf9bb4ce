// Stand-in for the Minecraft server API (Bukkit): an item's display name, lore and custom data.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends PersistentDataHolder, Cloneable {

    boolean hasDisplayName();

    /** The display name, or "" when none is set. */
    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    /** A copy of the lore, or null. */
    List<String> getLore();

    void setLore(List<String> lore);

    ItemMeta clone();
}
