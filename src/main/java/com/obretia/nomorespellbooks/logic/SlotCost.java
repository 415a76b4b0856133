/*
 * Slot-budget arithmetic for installed spells. Costs come either from a schedule keyed by starting
 * level or from a flat value, and the budget is the floored attribute. The fit checks compare used
 * slots plus the cost with that budget. parseRanges builds the schedule from string-keyed config
 * and rejects bad keys and costs.
 */
package com.obretia.nomorespellbooks.logic;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

// The attribute may be fractional, but it buys whole slots, floored, so 5.9 is five slots and 5.0 is five.
public final class SlotCost {
    private SlotCost() {}

    public static final int DEFAULT_COST = 1;

    // A flat cost prices every level. A ranged schedule prices by the level being installed at, and
    // with nothing configured the cost is always 1.
    public static int costAt(Integer flat, NavigableMap<Integer, Integer> ranges, int level) {
        if (ranges != null && !ranges.isEmpty()) {
            // A non-empty schedule wins over the flat cost, and floorEntry takes the highest start
            // level not above the given level. For example, {1: 1, 5: 2, 10: 3} at level 7 gives
            // 2. With {3: 2}, level 1 has no entry and costs 1.
            Map.Entry<Integer, Integer> e = ranges.floorEntry(level);
            return e == null ? DEFAULT_COST : e.getValue();
        }
        return flat == null ? DEFAULT_COST : flat;
    }

    public static int budget(double attributeValue) {
        // A negative attribute yields a budget of 0.
        return Math.max(0, (int) Math.floor(attributeValue));
    }

    public static boolean fitsInstall(boolean enabled, int budget, int used, int cost) {
        // When the limit is disabled, every install fits.
        return !enabled || used + cost <= budget;
    }

    // A level change that does not raise the cost always fits.
    public static boolean fitsLevelChange(boolean enabled, int budget, int used, int oldCost, int newCost) {
        // For example, with budget 5 and used 5, going from cost 2 to 3 needs 5 - 2 + 3 = 6 > 5,
        // so it does not fit. Going down to 1 always fits.
        return !enabled || newCost <= oldCost || used - oldCost + newCost <= budget;
    }

    // A negative cost would free budget, so it is rejected.
    public static int checkCost(int cost) {
        if (cost < 0) throw new IllegalArgumentException("cost must be >= 0, got " + cost);
        return cost;
    }

    // Each key is the level a cost starts at; keys must be numbers of at least 1.
    public static NavigableMap<Integer, Integer> parseRanges(Map<String, Integer> raw) {
        NavigableMap<Integer, Integer> out = new TreeMap<>();
        for (Map.Entry<String, Integer> e : raw.entrySet()) {
            int level;
            try {
                // Keys are trimmed, so " 5 " is accepted. If two keys trim to the same number, the
                // one the map iterates last wins.
                level = Integer.parseInt(e.getKey().trim());
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("level \"" + e.getKey() + "\" is not a number");
            }
            if (level < 1) throw new IllegalArgumentException("level must be >= 1, got " + level);
            out.put(level, checkCost(e.getValue()));
        }
        return out;
    }

}
