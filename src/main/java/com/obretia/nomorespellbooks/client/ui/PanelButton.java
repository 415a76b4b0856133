/*
 * Draws a clickable bordered button whose fill, border and text colours come from the first
 * matching state in the order inactive, selected, hovered or focused, then plain, with the label
 * centred in the box; pressing runs the callback given at construction.
 */
package com.obretia.nomorespellbooks.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A small bordered panel-skinned button (client GUI only). */
public class PanelButton extends AbstractButton {

    private final Runnable onPress;
    /**
     * Selected colours show only while the button is active, because the inactive check wins
     * first.
     */
    private boolean selected = false;

    public PanelButton(int x, int y, int w, int h, Component message, Runnable onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    /**
     * Returns this so the flag can be set in the same expression that builds the button.
     */
    public PanelButton selected(boolean s) {
        this.selected = s;
        return this;
    }

    @Override
    public void onPress() {
        // A null callback makes a press do nothing.
        if (onPress != null) onPress.run();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
        boolean hovered = isHoveredOrFocused();
        int fill, border, textColour;
        if (!active) {
            fill = 0xF00C1828;
            border = 0xFF1C6B82;
            textColour = 0xFF5A6A78;
        } else if (selected) {
            fill = 0xF0145C6E;
            border = 0xFF35D0E8;
            textColour = 0xFF59E0F0;
        } else if (hovered) {
            fill = 0xF01A4566;
            border = 0xFF35D0E8;
            textColour = 0xFFFFFFFF;
        } else {
            fill = 0xF0102A44;
            border = 0xFF1C6B82;
            textColour = 0xFFAFC7D6;
        }
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        g.fill(x, y, x + w, y + h, fill);
        Palette.outline(g, x, y, w, h, border);
        Minecraft mc = Minecraft.getInstance();
        Component msg = getMessage();
        int textWidth = mc.font.width(msg);
        // For a width of 80 and text 40 wide the text starts 20 in; wider text gives a negative
        // offset and spills past both sides.
        int tx = x + (w - textWidth) / 2;
        // The added 1 puts the text one pixel below the exact vertical centre.
        int ty = y + (h - mc.font.lineHeight) / 2 + 1;
        g.drawString(mc.font, msg, tx, ty, textColour, false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        this.defaultButtonNarrationText(out);
    }
}
