/*
 * Pure helpers for presets. They validate names and supply defaults, price the study time of
 * applying a preset, keep the selection and order valid after changes, and map a pointer offset to
 * a slice of a radial menu. MAX_PRESETS is not checked here.
 */
package com.obretia.nomorespellbooks.logic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class PresetRules {
    private PresetRules() {}

    public static final int MAX_PRESETS = 8;
    public static final int MAX_NAME = 24;

    public static boolean validName(String name) {
        if (name == null) return false;
        // Length is counted after trimming, so a name of only spaces fails.
        int n = name.trim().length();
        return n >= 1 && n <= MAX_NAME;
    }

    // Numbered one past the current count.
    public static String defaultName(int existingCount) {
        return "Preset " + (existingCount + 1);
    }

    // Only the spells you are adding cost study time; swapping out what was already there is free.
    // Charges nothing unless both installing and swapping take time.
    public static int swapTicks(boolean installTakesTime, boolean swapTakesTime, int installTicks,
                                List<String> appliedIds,
                                Collection<String> installedIds) {
        if (!installTakesTime || !swapTakesTime) return 0;
        // For example, installTicks 40 with [a, b, c] applied and a already installed gives fresh
        // = 2, so 80 ticks. Duplicate ids in appliedIds are counted each time, and negative
        // installTicks count as 0.
        int fresh = 0;
        for (String id : appliedIds) {
            if (!installedIds.contains(id)) fresh++;
        }
        return Math.max(0, installTicks) * fresh;
    }

    // Keeps the previous selection, clamped into the new list.
    public static int selectionAfterSwap(int previousIndex, int newSize) {
        if (newSize <= 0) return 0;
        return Math.max(0, Math.min(previousIndex, newSize - 1));
    }

    // Swaps with the neighbour; out of range or out of bounds is a no-op returning the same order.
    public static <T> List<T> move(List<T> list, int index, int delta) {
        List<T> out = new ArrayList<>(list);
        int target = index + delta;
        // Either way a new list comes back, and the input list is left unchanged.
        if (index < 0 || index >= out.size() || target < 0 || target >= out.size()) return out;
        Collections.swap(out, index, target);
        return out;
    }

    // Slot 0 sits at 12 o'clock and slots climb clockwise. Inside the dead zone returns -1.
    public static int sliceAt(double dx, double dy, int count, double deadZone) {
        if (count <= 0) return -1;
        if (dx * dx + dy * dy < deadZone * deadZone) return -1;
        // atan2(dx, -dy) measures the angle from straight up. Because screen y grows downward, the
        // angle grows clockwise.
        double angle = Math.atan2(dx, -dy);
        if (angle < 0) angle += 2 * Math.PI;
        double width = 2 * Math.PI / count;
        // Adding half a slice centres slice 0 on 12 o'clock, and the modulo wraps the left half of
        // the top slice back to 0. For example, with 4 slices a point to the right has angle π/2
        // and width π/2, so (π/2 + π/4) / (π/2) = 1.5, which is slice 1.
        return (int) Math.floor(((angle + width / 2) % (2 * Math.PI)) / width);
    }
}
