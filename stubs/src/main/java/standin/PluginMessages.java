// Stand-in Minecraft server: best-effort decoding of plugin messages (UTF strings, booleans, ints) for printing.
package standin;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class PluginMessages {

    private PluginMessages() {
    }

    /** Fields separated by spaces; strings that are empty or hold spaces are quoted. */
    static String describe(byte[] data) {
        List<String> fields = new ArrayList<>();
        if (!parse(data, 0, fields, new int[] {100_000})) {
            return "(" + data.length + " bytes)";
        }
        return String.join(" ", fields);
    }

    /** Tries, at each position: a non-empty UTF string, a boolean, an empty string, an int; backtracks on a dead end. */
    private static boolean parse(byte[] data, int pos, List<String> fields, int[] budget) {
        if (pos == data.length) {
            return true;
        }
        if (--budget[0] < 0) {
            return false;
        }
        int remaining = data.length - pos;
        if (remaining >= 2) {
            int length = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
            if (length > 0 && length <= remaining - 2) {
                String text = utf(data, pos + 2, length);
                if (text != null && text.chars().noneMatch(c -> c < 0x20 && c != '\n')) {
                    fields.add(text.contains(" ") ? "\"" + text + "\"" : text);
                    if (parse(data, pos + 2 + length, fields, budget)) {
                        return true;
                    }
                    fields.remove(fields.size() - 1);
                }
            }
        }
        if (data[pos] == 0 || data[pos] == 1) {
            fields.add(data[pos] == 1 ? "true" : "false");
            if (parse(data, pos + 1, fields, budget)) {
                return true;
            }
            fields.remove(fields.size() - 1);
        }
        if (remaining >= 2 && data[pos] == 0 && data[pos + 1] == 0) {
            fields.add("\"\"");
            if (parse(data, pos + 2, fields, budget)) {
                return true;
            }
            fields.remove(fields.size() - 1);
        }
        if (remaining >= 4) {
            fields.add(String.valueOf(ByteBuffer.wrap(data, pos, 4).getInt()));
            if (parse(data, pos + 4, fields, budget)) {
                return true;
            }
            fields.remove(fields.size() - 1);
        }
        return false;
    }

    private static String utf(byte[] data, int offset, int length) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data, offset, length)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }
}
