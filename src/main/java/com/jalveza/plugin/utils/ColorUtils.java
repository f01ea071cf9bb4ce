package com.jalveza.plugin.utils;

import java.util.regex.Pattern;

/**
 * Colour helpers shared by messages, menus and console lines.
 */
public final class ColorUtils {

    /**
     * X is accepted too, and every code in either case.
     */
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";
    /**
     * Case-insensitive; only a "§" followed by a valid code character is removed.
     */
    private static final Pattern COLOR_PATTERN = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");

    private ColorUtils() {
    }

    /**
     * Turns "&" colour codes into "§" codes. Only an "&" followed by a valid code changes, so
     * text like "Tom & Jerry" stays as it is. Null gives an empty string.
     */
    public static String translate(String text) {
        if (text == null) {
            return "";
        }
        char[] chars = text.toCharArray();
        // The loop stops one short of the end, so a trailing "&" stays as it is.
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && CODES.indexOf(chars[i + 1]) > -1) {
                chars[i] = '\u00a7';
                // Codes come out lower-case, e.g. "&A" becomes "§a".
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /**
     * Removes "§" colour and format codes. Null gives an empty string.
     */
    public static String stripColor(String text) {
        if (text == null) {
            return "";
        }
        return COLOR_PATTERN.matcher(text).replaceAll("");
    }
}
