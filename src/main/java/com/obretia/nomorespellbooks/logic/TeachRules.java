package com.obretia.nomorespellbooks.logic;

// Pure teaching rules. Work from levels and distance, not players.
public final class TeachRules {
    private TeachRules() {}

    // At least 1, up to the lower of the teacher's level and the spell's own cap. A spell whose min
    // exceeds its own cap collapses to the cap.
    public static int clampTeachLevel(int requested, int spellMin, int spellMax, int teacherCap) {
        int hi = Math.min(spellMax, teacherCap);
        int lo = Math.max(1, spellMin);
        if (lo > hi) return hi;
        return Math.max(lo, Math.min(requested, hi));
    }

    // A teach must raise the learner's level and never a refresher.
    public static boolean canTeach(int teacherCap, int learnerCap, int level) {
        // For example, teacher 4 and learner 2 with level 3 gives true. Level 2 gives false
        // because it would not raise the learner.
        return level >= 1 && teacherCap >= level && level > learnerCap;
    }

    public static boolean inRange(double distanceSq, int range) {
        // A range of 0 or less means unlimited. Otherwise squared distances are compared, so range
        // 8 allows distanceSq up to 64.
        if (range <= 0) return true;
        return distanceSq <= (double) range * range;
    }

    // True while a decline is still within its cooldown.
    public static boolean isDeclineCoolingDown(long now, long declinedAtTime, int cooldownTicks) {
        // With TeachOffers' 200 ticks, a decline at 1000 cools down through 1199 and is clear at
        // 1200.
        return now - declinedAtTime < cooldownTicks;
    }

    // Keeps the current item if it is among those shown, otherwise falls back to the first.
    // Comparison is by identity.
    public static <T> T keepIfShown(T keep, T[] shown) {
        for (T t : shown) if (t == keep) return keep;
        // Equal but distinct objects do not match. shown must be non-empty, or reading shown[0]
        // throws.
        return shown[0];
    }
}
