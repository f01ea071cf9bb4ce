package com.jalveza.plugin.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Helpers that hide the differences between server versions: material names, player heads,
 * durability and action bars.
 */
public final class VersionUtils {

    /**
     * The minor number of the server's Bukkit version, e.g. 20 for "1.20.4-R0.1-SNAPSHOT".
     */
    public static final int MAJOR_VERSION = detectMajorVersion();

    /**
     * Prefix for a bare texture hash.
     */
    private static final String TEXTURE_BASE = "http://textures.minecraft.net/texture/";

    private VersionUtils() {
    }

    private static int detectMajorVersion() {
        try {
            // Example: "1.8.8-R0.1-SNAPSHOT" gives "1.8.8" and then 8. A version with no second
            // part throws and takes the fallback.
            String version = Bukkit.getBukkitVersion().split("-")[0];
            return Integer.parseInt(version.split("\\.")[1]);
        } catch (Exception e) {
            // An unreadable version is treated as a modern server.
            return 20;
        }
    }

    /**
     * Servers before 1.13 use the old material names and data values.
     */
    public static boolean isLegacy() {
        // Relies on MAJOR_VERSION being the minor number of a 1.x version.
        return MAJOR_VERSION < 13;
    }

    /**
     * Looks the name up, then the fallback name (usually the legacy one), and gives STONE when
     * neither exists on this server.
     */
    public static Material getMaterial(String name, String fallbackName) {
        Material material = findMaterial(name);
        if (material == null) {
            material = findMaterial(fallbackName);
        }
        // STONE means callers never get null; a wrong name in config shows up as a stone item.
        return material != null ? material : Material.STONE;
    }

    private static Material findMaterial(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        try {
            // Locale.ROOT keeps upper-casing independent of the server locale, e.g. a Turkish
            // locale would turn "i" into a dotted capital.
            return Material.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The name and lore are set as given; callers translate colours first.
     */
    public static ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Meta can be null, e.g. for AIR; the item is then returned without name or lore.
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * A player head item; on legacy servers the skull item with data value 3.
     */
    public static ItemStack getPlayerHead(Player player) {
        ItemStack head = new ItemStack(getMaterial("PLAYER_HEAD", "SKULL_ITEM"));
        if (isLegacy()) {
            setDurability(head, (short) 3);
        }
        return head;
    }

    public static void setSkullSkin(SkullMeta meta, Player player) {
        if (meta == null || player == null) {
            return;
        }
        if (isLegacy()) {
            // Legacy servers get the owner by name; newer ones by the player object.
            meta.setOwner(player.getName());
        } else {
            meta.setOwningPlayer(player);
        }
    }

    /**
     * A head showing a custom skin. The texture may be a texture URL, the hash at the end of such
     * a URL, or the base64 value of the skin's texture property. Servers without the player
     * profile API (before 1.18.1) get a plain head.
     */
    public static ItemStack createHead(String texture) {
        ItemStack head = getPlayerHead(null);
        String url = textureUrl(texture);
        if (url == null) {
            return head;
        }
        try {
            // Reached by reflection so the plugin still loads on servers without this API.
            Class<?> profileClass = Class.forName("org.bukkit.profile.PlayerProfile");
            Class<?> texturesClass = Class.forName("org.bukkit.profile.PlayerTextures");
            Object profile = Bukkit.class.getMethod("createPlayerProfile", UUID.class, String.class)
                    .invoke(null, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)), "JalveZaHead");
            Object textures = profileClass.getMethod("getTextures").invoke(profile);
            texturesClass.getMethod("setSkin", URL.class).invoke(textures, new URL(url));
            profileClass.getMethod("setTextures", texturesClass).invoke(profile, textures);
            ItemMeta meta = head.getItemMeta();
            SkullMeta.class.getMethod("setOwnerProfile", profileClass).invoke(meta, profile);
            head.setItemMeta(meta);
        } catch (Exception | LinkageError ignored) {
            // The plain head is kept.
        }
        return head;
    }

    private static String textureUrl(String texture) {
        if (texture == null || texture.trim().isEmpty()) {
            return null;
        }
        String value = texture.trim();
        if (value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        // 32 or more hex digits are taken as a bare texture hash.
        if (value.matches("[0-9a-fA-F]{32,}")) {
            return TEXTURE_BASE + value;
        }
        try {
            // Anything else is taken as base64 of a JSON object with textures.SKIN.url. Bad
            // base64, bad JSON or a missing field gives null and so a plain head.
            String json = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            return root.getAsJsonObject("textures").getAsJsonObject("SKIN").get("url").getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static void setDurability(ItemStack item, short durability) {
        if (item != null) {
            // On legacy servers durability also serves as the item's data value.
            item.setDurability(durability);
        }
    }

    public static void sendActionBar(Player player, String message) {
        if (player == null || message == null) {
            return;
        }
        // fromLegacyText reads "§" codes, so "&" codes must already be translated.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }
}
