// Stand-in for the Minecraft server API (Bukkit): tab-completion string helpers.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {

    private StringUtil() {
    }

    /** Adds to {@code collection} every original that starts with {@code token} (ignoring case). */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals,
            T collection) {
        if (token == null || originals == null || collection == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }
        for (String string : originals) {
            if (startsWithIgnoreCase(string, token)) {
                collection.add(string);
            }
        }
        return collection;
    }

    public static boolean startsWithIgnoreCase(String string, String prefix) {
        if (string == null || prefix == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }
        return string.length() >= prefix.length() && string.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
