/*
 * Holds ARGB colour constants for drawing book-styled screens; it exposes only static ints and
 * cannot be instantiated.
 */
package com.obretia.nomorespellbooks.client.ui;

/** Shared book-look colours (ARGB). Parchment interior, brown cover, ink text. */
public final class BookPalette {
    public static final int INK = 0xFF3B2712;
    public static final int INK_SECOND = 0xFF6B4A28;
    public static final int INK_DISABLED = 0xFFB0A183;

    public static final int COVER = 0xFF5A3418;
    public static final int COVER_EDGE = 0xFF34200E;
    public static final int PAGE = 0xFFF2E4C4;
    public static final int PAGE_EDGE = 0xFFD9C39A;
    public static final int SPINE = 0xFF3E2410;

    public static final int DIVIDER = 0xFFC3AC7E;
    /**
     * Alpha 0x22 and 0x33 make these translucent black overlays that darken whatever lies beneath.
     */
    public static final int ROW_HOVER = 0x22000000;
    public static final int TAB_SEL = 0x33000000;
    public static final int BTN_BORDER = 0xFF6B4A28;
    public static final int INSERT_LINE = 0xFF3B2712;

    /**
     * Private so the class is never instantiated.
     */
    private BookPalette() {
    }
}
