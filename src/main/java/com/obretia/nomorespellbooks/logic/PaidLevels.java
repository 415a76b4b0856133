/*
 * Arithmetic on a spell's stored paid level, where a null entry stands for fully paid. Both update
 * methods return null once the paid level reaches the new cap, so the entry is removed rather than
 * stored equal to the cap.
 */
package com.obretia.nomorespellbooks.logic;

public final class PaidLevels {
    private PaidLevels() {}

    // An absent entry means the default, paid in full: paid = the level you learned to.
    public static int paid(Integer entry, int learnedCap) {
        return entry == null ? learnedCap : entry;
    }

    // Being taught keeps the paid level; null once it covers the new cap.
    public static Integer afterTaught(Integer entry, int capBefore, int capAfter) {
        int p = paid(entry, capBefore);
        // For example, entry null with cap 3 going to 5 keeps p = 3 < 5, so 3 is stored.
        return p < capAfter ? p : null;
    }

    // A paid learn raises paid to at least the learned level.
    // Returns null for fully paid, which round-trips as the default.
    public static Integer afterPaidLearn(Integer entry, int capBefore, int level, int capAfter) {
        // For example, entry 2 with a paid learn to 5 and capAfter 5 gives p = 5, so the result is
        // null.
        int p = Math.max(paid(entry, capBefore), level);
        return p < capAfter ? p : null;
    }

}
