package com.obretia.nomorespellbooks.logic;

/**
 * Pure ink-refund math.
 */
public final class InkRefund {

    private InkRefund() {}

    /** Half (rounded down), never below 1 — the refunded ink-vial level for a spell whose learned level was {@code learnedLevel}. */
    public static int halfLevel(int learnedLevel) {
        // Learned 5 refunds 2. Learned 1 or 0 refunds 1.
        return Math.max(1, learnedLevel / 2);
    }
}
