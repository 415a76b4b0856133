/*
 * Layout math for a ten-column icon grid with cells PITCH pixels apart, in grid-local coordinates
 * with the first cell at the top left. Indexes run left to right, then top to bottom. The helpers
 * convert index to position, find the cell or insertion gap under a point, and bound scrolling and
 * paging by content height. It also holds the drag test that DragState uses.
 */
package com.obretia.nomorespellbooks.logic;

public final class IconGrid {
    private IconGrid() {}

    public static final int COLUMNS = 10;

    public static final int PITCH = 24;

    public static final int ICON = 16;

    // A press must travel this far before it becomes a drag.
    public static final int DRAG_THRESHOLD = 3;

    public static final int WIDTH = COLUMNS * PITCH;

    public static int rows(int count) {
        // Ceiling division: 0 items gives 0 rows, 10 gives 1 and 11 gives 2. A negative count is
        // treated as 0.
        return (Math.max(0, count) + COLUMNS - 1) / COLUMNS;
    }

    public static int cellX(int index) {
        return (index % COLUMNS) * PITCH;
    }

    public static int cellY(int index) {
        return (index / COLUMNS) * PITCH;
    }

    // -1 when the point is off the grid or past the last cell.
    public static int indexAt(double x, double y, int count) {
        if (x < 0 || y < 0 || x >= WIDTH) return -1;
        // For example, (50, 30) falls in row 1, column 2, giving index 12. With a count of 11 that
        // index does not exist, so the result is -1.
        int index = (int) (y / PITCH) * COLUMNS + (int) (x / PITCH);
        return index < count ? index : -1;
    }

    // Gap i sits between cell i-1 and cell i, so 0..count inclusive, clamped at the ends.
    public static int insertionGap(double x, double y, int count) {
        if (count <= 0) return 0;
        // A point above the grid uses the first row, and one below the last row gives the end gap.
        int row = y < 0 ? 0 : (int) (y / PITCH);
        if (row >= rows(count)) return count;
        double cx = Math.max(0, x);
        // The column is capped at COLUMNS, so a point right of the grid gives the gap after that
        // row's last cell.
        int col = Math.min(COLUMNS, (int) (cx / PITCH));
        int gap = row * COLUMNS + col;
        // The right half of a cell moves the gap past it. At x = 40 in row 0, the column is 1 and
        // 40 - 24 = 16 ≥ 12, so the gap is 2. The final min handles a short last row.
        if (col < COLUMNS && cx - col * PITCH >= PITCH / 2.0) gap++;
        return Math.min(gap, count);
    }

    public static int contentHeight(int count) {
        return rows(count) * PITCH;
    }

    public static int maxScroll(int count, int viewH) {
        return Math.max(0, contentHeight(count) - viewH);
    }

    public static int clampScroll(int scroll, int count, int viewH) {
        return Math.max(0, Math.min(scroll, maxScroll(count, viewH)));
    }

    public static boolean isDrag(double dx, double dy) {
        // Compares squared lengths, so no square root is needed. A move must be strictly longer
        // than 3: (3, 0) stays a click and (4, 0) is a drag.
        return dx * dx + dy * dy > (double) DRAG_THRESHOLD * DRAG_THRESHOLD;
    }

    // Floored at 1 so a viewport shorter than one row still pages sanely.
    public static int rowsPerPage(int viewH) {
        return Math.max(1, viewH / PITCH);
    }

    // Floored at 1 so an empty list still has one page.
    public static int pageCount(int count, int rowsPerPage) {
        int rpp = Math.max(1, rowsPerPage);
        // For example, 25 items make 3 rows, and with 2 rows per page that gives 2 pages.
        return Math.max(1, (rows(count) + rpp - 1) / rpp);
    }

    public static int pageStart(int page, int rowsPerPage) {
        return Math.max(0, page) * rowsPerPage * COLUMNS;
    }

    public static int pageEnd(int page, int count, int rowsPerPage) {
        return Math.min(count, pageStart(page, rowsPerPage) + rowsPerPage * COLUMNS);
    }
}
