// Stand-in for Minecraft's net.minecraft.network.chat.Component: styled text made of contents plus siblings.
package net.minecraft.network.chat;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    /** Plain text: own contents (translations resolved) followed by every sibling. */
    default String getString() {
        StringBuilder sb = new StringBuilder(getContents().resolve());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    /** Mutable copy sharing contents and (immutable) style, with its own sibling list. */
    default MutableComponent copy() {
        MutableComponent m = new MutableComponent(getContents());
        m.getSiblings().addAll(getSiblings());
        m.setStyle(getStyle());
        return m;
    }

    default MutableComponent plainCopy() {
        return new MutableComponent(getContents());
    }

    /** The text split into styled pieces: own contents, then siblings inheriting this style. */
    default FormattedCharSequence getVisualOrderText() {
        // The pieces stay in logical order here, unlike Minecraft, which builds this through
        // Language.getVisualOrder so the client language can reorder right-to-left text.
        return visualOrder(Style.EMPTY);
    }

    private FormattedCharSequence visualOrder(Style parent) {
        Style style = getStyle().applyTo(parent);
        List<FormattedCharSequence> parts = new java.util.ArrayList<>();
        parts.add(FormattedCharSequence.forward(getContents().resolve(), style));
        for (Component c : getSiblings()) parts.add(c.visualOrder(style));
        return FormattedCharSequence.composite(parts);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(PlainTextContents.create(text));
    }

    static MutableComponent empty() {
        return new MutableComponent(PlainTextContents.EMPTY);
    }

    static Component nullToEmpty(@Nullable String text) {
        // Null gives a fresh empty component in this stub, unlike Minecraft, which returns the
        // shared CommonComponents.EMPTY.
        return text != null ? literal(text) : empty();
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return new MutableComponent(new TranslatableContents(key, fallback, args));
    }
}
