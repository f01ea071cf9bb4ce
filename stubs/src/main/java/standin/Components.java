// Stand-in Minecraft server: chat components as the legacy text a client would show (without redundant colour codes).
package standin;

import net.md_5.bungee.api.chat.BaseComponent;

final class Components {

    private static final String COLORS = "0123456789abcdef";

    private Components() {
    }

    /** BaseComponent.toLegacyText, minus codes that change nothing (such as the white it puts before plain text). */
    static String legacy(BaseComponent... components) {
        String text = BaseComponent.toLegacyText(components);
        StringBuilder result = new StringBuilder();
        char color = 'f';
        StringBuilder formats = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\u00a7' || i + 1 >= text.length()) {
                result.append(c);
                continue;
            }
            char code = Character.toLowerCase(text.charAt(++i));
            if (COLORS.indexOf(code) >= 0 || code == 'r') {
                char newColor = code == 'r' ? 'f' : code;
                if (newColor == color && formats.length() == 0) {
                    continue;
                }
                color = newColor;
                formats.setLength(0);
            } else if (formats.indexOf(String.valueOf(code)) >= 0) {
                continue;
            } else {
                formats.append(code);
            }
            result.append('\u00a7').append(code);
        }
        return result.toString();
    }
}
