/*
 * Draws a flat, book-style button that runs an action when pressed. When hovered or focused it
 * adds a translucent fill. It draws a single outline and centred text, with colours that follow
 * the active and hover states.
 */
package com.obretia.nomorespellbooks.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A plain, on-style button for the codex book: a single outline, no vanilla chrome, with an inner
 * tint on hover.
 */
public class BookButton extends AbstractButton {
    /**
     * The action to run on press. It may be null, in which case pressing does nothing.
     */
    private final Runnable onPress;

    public BookButton(int x, int y, int w, int h, Component message, Runnable onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    @Override
    public void onPress() {
        if (onPress != null) {
            onPress.run();
        }
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
        boolean hovered = isHoveredOrFocused();
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();

        // subtle inner tint on hover, so the press state reads without a chunky panel
        if (active && hovered) {
            g.fill(x, y, x + w, y + h, BookPalette.ROW_HOVER);
        }
        // single warm outline, dimmed when inactive
        Palette.outline(g, x, y, w, h, active ? BookPalette.BTN_BORDER : BookPalette.INK_DISABLED);

        // Picks one of three text shades: inactive takes priority over hover, and an active button
        // darkens while hovered or focused.
        int textColour = active ? (hovered ? BookPalette.INK : BookPalette.INK_SECOND) : BookPalette.INK_DISABLED;
        Minecraft mc = Minecraft.getInstance();
        Component msg = getMessage();
        int tx = x + (w - mc.font.width(msg)) / 2;
        // Centres the text vertically for a 9 px line, nudged down 1 px; e.g. h 13 gives ty = y +
        // 2 + 1.
        int ty = y + (h - 9) / 2 + 1;
        g.drawString(mc.font, msg, tx, ty, textColour, false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        defaultButtonNarrationText(out);
    }
}
