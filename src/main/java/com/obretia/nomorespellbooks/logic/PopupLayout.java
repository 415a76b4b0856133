/*
 * Layout math for the centred popups: how wide a panel must be to fit its widest line, and how a
 * list splits into fixed-size pages. Pages are zero-based and hold perPage entries each; an index
 * range [pageStart, pageEnd) selects one page's entries, ready for List.subList. Like the paging
 * in IconGrid, counts and sizes are floored so an empty list still has one page.
 */
package com.obretia.nomorespellbooks.logic;

public final class PopupLayout {
    private PopupLayout() {}

    /**
     * The panel width for content {@code contentW} wide: content plus padding on both sides, at
     * least minW, but never wider than the screen less a margin on each side. The screen cap wins
     * over minW, so callers that wrap text to panelW - 2 * pad wrap on a narrow screen instead of
     * spilling off it. With pad 10, minW 200 and margin 20 on a 480-wide screen, content 150 gives
     * 200, content 300 gives 320 and content 500 gives 440. Never below 2 * pad, so the text width
     * is never negative.
     */
    public static int fitWidth(int contentW, int pad, int minW, int screenW, int margin) {
        int wanted = Math.max(contentW + pad * 2, minW);
        return Math.max(pad * 2, Math.min(wanted, screenW - margin * 2));
    }

    // Floored at 1 so an empty list still has one page; perPage is floored at 1 as well.
    public static int pageCount(int count, int perPage) {
        int per = Math.max(1, perPage);
        // For example 5 per page: 0 to 5 entries give 1 page, 6 give 2 and 11 give 3.
        return Math.max(1, (Math.max(0, count) + per - 1) / per);
    }

    // Pulls a page back into 0..pageCount - 1, e.g. page 2 of a list that shrank to 4 entries at 5
    // per page becomes 0.
    public static int clampPage(int page, int count, int perPage) {
        return Math.max(0, Math.min(page, pageCount(count, perPage) - 1));
    }

    // Index of the page's first entry; a negative page counts as page 0.
    public static int pageStart(int page, int perPage) {
        return Math.max(0, page) * Math.max(1, perPage);
    }

    // One past the page's last entry, cut at count, so page 1 of 7 at 5 per page is [5, 7).
    public static int pageEnd(int page, int count, int perPage) {
        return Math.min(count, pageStart(page, perPage) + Math.max(1, perPage));
    }
}
