/*
 * Pure integer rules for choosing an install level and deciding whether a scroll can be learned.
 * The top installable level is the lower of the spell's max and the player's learned level.
 * clampLevel fits a request into that band, and installLevel reuses it.
 */
package com.obretia.nomorespellbooks.logic;

public final class InstallRules {
    private InstallRules() {}

    // A spell is only installable up to the configured cap and up to your current level in it.
    public static int effectiveCap(int spellMax, int learnedCap) {
        return Math.min(spellMax, learnedCap);
    }

    // At least 1 and within [min, cap]. A spell whose min is above its own cap clamps to the cap
    // rather than contradicting itself.
    public static int clampLevel(int requested, int spellMin, int spellMax, int learnedCap) {
        // For example, clampLevel(7, 2, 5, 3) gives hi 3 and lo 2, so 3. With learnedCap 0, hi is
        // 0 and lo is 1, so it returns 0, which canInstall rejects.
        int hi = effectiveCap(spellMax, learnedCap);
        int lo = Math.max(1, spellMin);
        if (lo > hi) return hi;
        return Math.max(lo, Math.min(requested, hi));
    }

    // Open at the highest installable level, or clamped from a level the player picked.
    public static int installLevel(Integer chosen, int spellMin, int spellMax, int learnedCap) {
        // With no choice, MAX_VALUE clamps down to the effective cap.
        return clampLevel(chosen == null ? Integer.MAX_VALUE : chosen, spellMin, spellMax, learnedCap);
    }

    public static boolean canInstall(int learnedCap) { return learnedCap >= 1; }

    // Learning keeps the higher of the current level and the scroll's.
    public static int mergeLearned(int currentLearned, int scrollLevel) { return Math.max(currentLearned, scrollLevel); }

    /**
     * The scroll must be strictly higher, so one at the current level is not learnable.
     */
    public static boolean isScrollLearnable(int currentLearned, int scrollLevel) { return scrollLevel > currentLearned; }

    // A scroll is usable when the spell is not locked and it would actually raise your level.
    public static boolean isLearnable(boolean locked, int currentLearned, int scrollLevel) {
        return !locked && isScrollLearnable(currentLearned, scrollLevel);
    }

}
