// Stand-in for the Minecraft server API (Bukkit): the hands.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
