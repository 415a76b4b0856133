// Stand-in for Minecraft's net.minecraft.network.chat.TextColor: an RGB text colour (named when it is a chat colour).
package net.minecraft.network.chat;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    @Nullable
    private final String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    public int getValue() {
        return value;
    }

    /** The colour name ("gray") or "#RRGGBB". */
    public String serialize() {
        return name != null ? name : String.format(Locale.ROOT, "#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        // In this stub, equality also compares the name, so a named legacy colour and fromRgb of
        // the same value are unequal; Minecraft's TextColor compares only the RGB value.
        return o instanceof TextColor t && t.value == value && java.util.Objects.equals(t.name, name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(value, name);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
