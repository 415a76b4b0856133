/*
 * Draws the codex's navy panel chrome with plain fills: a translucent navy body inside a one-pixel
 * teal border, a recessed inset for search fields and list areas, and the one-pixel outline both
 * build on. Every rectangle is given as x, y, width and height, the way widgets report their
 * bounds. The colours are the ones GridStyle.PANEL and PanelButton already use, so panels, insets
 * and buttons read as one set.
 */
package com.obretia.nomorespellbooks.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/** The panel look shared by the codex, its popups and {@link PanelButton}. */
public final class Palette {
    /** Panel body: the darkest button navy, so the lighter header strip and buttons stand out. */
    private static final int PANEL_FILL = 0xF00C1828;
    /** Panel and inset border: the teal of PanelButton's idle border and the scrollbar thumb. */
    private static final int BORDER = 0xFF1C6B82;
    /** Inset body: the scrollbar track's black wash, darkening whatever panel lies beneath. */
    private static final int INNER_FILL = 0x40000000;
    /** Inset shadow along the top and left edges, as if the area were pressed in. */
    private static final int INNER_SHADOW = 0xB0000000;

    private Palette() {
    }

    /** The navy panel: body fill, then the border on its outermost pixels. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, PANEL_FILL);
        outline(g, x, y, w, h, BORDER);
    }

    /**
     * A one-pixel frame just inside the rectangle. The four strips don't overlap, so a translucent
     * colour keeps an even tone at the corners; e.g. 10x4 at 0,0 fills rows 0 and 3 across and
     * columns 0 and 9 for rows 1 and 2. Rectangles with no area draw nothing.
     */
    public static void outline(GuiGraphics g, int x, int y, int w, int h, int colour) {
        if (w <= 0 || h <= 0) return;
        g.fill(x, y, x + w, y + 1, colour);
        if (h == 1) return;
        g.fill(x, y + h - 1, x + w, y + h, colour);
        g.fill(x, y + 1, x + 1, y + h - 1, colour);
        if (w > 1) g.fill(x + w - 1, y + 1, x + w, y + h - 1, colour);
    }

    /**
     * A recessed area: a dark wash with a shadow on the top and left edges and the teal border on
     * the bottom and right, so light seems to fall from the top left into a sunken well.
     */
    public static void innerPanel(GuiGraphics g, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        g.fill(x, y, x + w, y + h, INNER_FILL);
        g.fill(x, y, x + w, y + 1, INNER_SHADOW);
        g.fill(x, y + 1, x + 1, y + h, INNER_SHADOW);
        if (h > 1) g.fill(x + 1, y + h - 1, x + w, y + h, BORDER);
        if (w > 1) g.fill(x + w - 1, y + 1, x + w, y + h - 1, BORDER);
    }
}
