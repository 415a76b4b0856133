// Stand-in for Minecraft's net.minecraft.client.gui.Font: a fixed-width font (6 px per character, 9 px lines) with word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    /** The longest prefix of {@code text} that is at most {@code maxWidth} wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth) / CHAR_WIDTH;
        int cps = text.codePointCount(0, text.length());
        return chars >= cps ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /**
     * Word-wraps {@code text} into lines at most {@code maxWidth} wide: breaks at spaces, honours
     * '\n', and splits a single word that is too long on its own. Always returns at least one line.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) out.add(FormattedCharSequence.forward(line, Style.EMPTY));
        return out;
    }

    /** Same wrapping as {@link #split}, as plain strings. */
    public List<String> wrap(String text, int maxWidth) {
        int max = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                int need = line.length() == 0 ? word.length() : line.length() + 1 + word.length();
                if (need <= max) {
                    if (line.length() > 0) line.append(' ');
                    line.append(word);
                    continue;
                }
                if (line.length() > 0) lines.add(line.toString());
                line.setLength(0);
                while (word.length() > max) {
                    lines.add(word.substring(0, max));
                    word = word.substring(max);
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** The characters of a formatted sequence, styles dropped. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.accept((pos, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }
}
