// Stand-in for the Minecraft server API (Bukkit): kinds of entity the stand-in server has.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, DROPPED_ITEM
}
