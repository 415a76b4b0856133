// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: a run of styled characters
// (a laid-out line of text); getString() is an extra for the stand-ins and the host.
package net.minecraft.util;

import java.util.List;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    /** Feeds every code point with its style to the sink; false when the sink stopped early. */
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return text.isEmpty() ? EMPTY : sink -> {
            int pos = 0;
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(pos++, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        List<FormattedCharSequence> copy = List.copyOf(parts);
        return sink -> {
            for (FormattedCharSequence p : copy) {
                if (!p.accept(sink)) return false;
            }
            return true;
        };
    }

    /** The plain characters. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        accept((pos, style, cp) -> {
            sb.appendCodePoint(cp);
            return true;
        });
        return sb.toString();
    }

    /** Style of the first character, or EMPTY for no text. */
    default Style firstStyle() {
        Style[] first = {Style.EMPTY};
        accept((pos, style, cp) -> {
            first[0] = style;
            return false;
        });
        return first[0];
    }
}
