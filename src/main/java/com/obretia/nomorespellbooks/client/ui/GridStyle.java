package com.obretia.nomorespellbooks.client.ui;

/**
 * Palette for the shared {@link SpellGrid}. All colors are caller-supplied
 * so the grid can be drawn over different backgrounds.
 *
 * <p>{@link #PANEL} is the codex navy-panel palette; {@link #BOOK} is an
 * ink-on-tan palette for the spellbook look.
 */
public record GridStyle(
        int hover,       // hovered-cell tint
        int badge,       // count / rank-pip text
        int lockTint,    // rank-locked cell dim overlay
        int progressShade, // progress cell shade
        int marker,      // loaded-slot dot
        int target,      // drop-target outline
        int warning,     // over-budget slot line
        int text,        // primary text
        int textSecond,  // secondary text
        int scrollTrack, // scrollbar track
        int scrollThumb  // scrollbar thumb
) {
    /** Codex navy-panel palette. */
    public static final GridStyle PANEL = new GridStyle(
            0x5023B0C8, 0xFFFFFFFF, 0xA0101010, 0xB0000000,
            0xFF35D0E8, 0xFF59E0F0, 0xFFFF6B6B, 0xFFFFFFFF,
            0xFFAFC7D6, 0x40000000, 0xFF1C6B82);

    /** Ink-on-tan spellbook palette. */
    public static final GridStyle BOOK = new GridStyle(
            0x22000000, 0xFFFFFFFF, 0xA0E8DCC0, 0x90000000,
            0xFF3B2712, 0xFF3B2712, 0xFFB02020, 0xFF3B2712,
            0xFF6B4A28, 0x30000000, 0xFF6B4A28);
}
