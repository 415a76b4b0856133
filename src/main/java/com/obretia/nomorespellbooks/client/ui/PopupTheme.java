/*
 * Draws popup chrome in one of two looks, chosen by Config.uiStyle on every call, so a style
 * change shows on the next frame with nothing cached. Popups use these helpers for the body, ink
 * colours, centred text and buttons, so a single check decides the whole look. Book mode gets a
 * framed parchment body, shadowless dark ink and BookButton; every other style falls back to
 * Palette and PanelButton.
 */
package com.obretia.nomorespellbooks.client.ui;

import com.obretia.nomorespellbooks.Config;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The shared popup skin. Reads {@link Config#uiStyle} on each call and
 * renders accordingly.
 *
 * <p>Book mode draws a framed parchment body, dark ink text without shadow
 * and {@link BookButton}s. Panel mode uses {@link Palette} and
 * {@link PanelButton}.
 */
final class PopupTheme {
    /** Inset between the outer rectangle and the inner trim line. */
    private static final int FRAME = 3;

    private PopupTheme() {}

    static boolean book() {
        // Only uiStyle 1 selects book mode; any other value means panel mode.
        return Config.uiStyle() == 1;
    }

    /** The popup body backing: framed parchment in book mode, the panel
     *  otherwise. */
    static void panel(GuiGraphics g, int x, int y, int w, int h) {
        if (!book()) {
            Palette.panel(g, x, y, w, h);
            return;
        }
        // Layers: dark fill with a darker outline, then parchment inset by FRAME with a light
        // trim, e.g. a 100x60 body at 0,0 has parchment from 3,3 to 97,57.
        g.fill(x, y, x + w, y + h, BookPalette.COVER);
        Palette.outline(g, x, y, w, h, BookPalette.COVER_EDGE);
        g.fill(x + FRAME, y + FRAME, x + w - FRAME, y + h - FRAME, BookPalette.PAGE);
        Palette.outline(g, x + FRAME, y + FRAME, w - 2 * FRAME, h - 2 * FRAME,
                BookPalette.PAGE_EDGE);
    }

    /** Header/title ink: dark on parchment, white on the panel. */
    static int header() {
        return book() ? BookPalette.INK : 0xFFFFFFFF;
    }

    /** Second-tone ink (empty states, hints). */
    static int second() {
        return book() ? BookPalette.INK_SECOND : 0xFFAFC7D6;
    }

    /** Centered text; shadowless in book mode. */
    static void centered(GuiGraphics g, Font font, Component text, int cx, int y, int colour) {
        // Book mode left-aligns at cx minus half the width, matching drawCenteredString's position
        // without the shadow.
        if (book()) g.drawString(font, text, cx - font.width(text) / 2, y, colour, false);
        else g.drawCenteredString(font, text, cx, y, colour);
    }

    static void centered(GuiGraphics g, Font font, FormattedCharSequence text, int cx, int y, int colour) {
        // Same centring as the Component overload, for text that is already formatted.
        if (book()) g.drawString(font, text, cx - font.width(text) / 2, y, colour, false);
        else g.drawCenteredString(font, text, cx, y, colour);
    }

    /** A button in the current style: BookButton in book mode, PanelButton
     *  otherwise. */
    static AbstractButton button(int x, int y, int w, int h, Component label, Runnable onPress) {
        // Returns AbstractButton, so callers can set active without knowing which style was built.
        return book() ? new BookButton(x, y, w, h, label, onPress)
                : new PanelButton(x, y, w, h, label, onPress);
    }
}
