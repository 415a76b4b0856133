package com.obretia.nomorespellbooks.logic;

/**
 * Pure per-spell learn-time resolution, kept free of Minecraft types. Any field left at {@link #INHERIT}
 * falls back to the global default.
 */
public final class LearnTime {

    /** Sentinel meaning "use the global default". */
    public static final int INHERIT = -1;

    private LearnTime() {}

    /**
     * Learn-time ticks for a spell at {@code level}. {@code base}/{@code perLevel} of −1 inherit
     * {@code fallbackBase}/{@code fallbackPerLevel}. Never negative.
     *
     * @param base           per-spell base learn ticks, or {@link #INHERIT}
     * @param perLevel       per-spell ticks per level above the first, or {@link #INHERIT}
     * @param fallbackBase   global default base learn ticks
     * @param fallbackPerLevel global default ticks per level
     * @param level          the learning (target) level
     */
    public static int ticks(int base, int perLevel, int fallbackBase, int fallbackPerLevel, int level) {
        int b = base == INHERIT ? fallbackBase : base;
        int p = perLevel == INHERIT ? fallbackPerLevel : perLevel;
        // Levels 1 and below add no per-level ticks.
        int levels = Math.max(1, level) - 1;
        // Only −1 inherits. Other negative values count as 0. Example: base 40, perLevel 20, level
        // 3 gives 40 + 20 × 2 = 80.
        return Math.max(0, Math.max(0, b) + Math.max(0, p) * levels);
    }
}
