/*
 * Draws a list of rows as a grid of 16-pixel icons in 24-pixel cells inside a box the host sets
 * with setArea, and turns left-button input into click and drop callbacks on a Listener. setRows
 * swaps in the model and passes the live row keys to DragState. Every draw and hit test then maps
 * between a screen point and a global row index through originX/originY, the page window [first,
 * last) and the scroll offset. A press starts DragState, drag events move it, and release resolves
 * the result to a listener call only if the pressed row's key still matches a row. Scroll and page
 * are re-clamped whenever the area, the rows or either position changes.
 */
package com.obretia.nomorespellbooks.client.ui;

import com.obretia.nomorespellbooks.bridge.IronsSpellsBridge;
import com.obretia.nomorespellbooks.data.SpellTask;
import com.obretia.nomorespellbooks.logic.DragState;
import com.obretia.nomorespellbooks.logic.IconGrid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/**
 * Reusable icon grid: icon rendering, hover/lock/cast-progress overlays, the
 * drag-reference state machine (click-vs-drag, marker, drag icon), scroll &
 * pagination, and scrollbar.
 *
 * <p>Owns no layout knowledge — the host screen sizes it via
 * {@link #setArea}. Interaction is reported through a {@link Listener};
 * everything is measured in absolute screen coordinates.</p>
 */
public final class SpellGrid {

    /** {@link #SCROLL} scrolls continuously with a scrollbar; {@link #PAGED} shows one page of rows at a time. */
    public enum Mode { SCROLL, PAGED }

    /**
     * Receives the outcome of a finished press; both calls get the row and its global index in the
     * current rows list, which is looked up by key at release time.
     */
    public interface Listener {
        void onClick(CodexController.Row row, int index);
        /** {@code gap} is the insertion slot under the release point (INSTALLED drop). */
        void onDrop(CodexController.Row row, int index, double mx, double my, int gap);
    }

    /** Inset of the icon inside its cell. */
    private static final int INSET = 4;
    /** Width reserved for the scrollbar strip on the right edge. */
    private static final int SCROLLBAR_W = 4;

    private final GridStyle style;
    private final Mode mode;
    private final Listener listener;

    /** The shared drag-reference state machine. */
    private final DragState drag = new DragState();

    /**
     * Screen-space box from setArea; every derived position starts from these four values.
     */
    private int x, y, w, h;
    /**
     * Pixel offset into the content. It is used only in SCROLL mode, but clamp keeps it in range
     * in both modes.
     */
    private int scroll;
    /**
     * Zero-based page for PAGED mode, kept in 0..pageCount() - 1 by clamp, or 0 when there are no
     * pages.
     */
    private int page;
    private double mouseX, mouseY;

    /**
     * Starts empty so clamp and geometry work before the first setRows.
     */
    private List<CodexController.Row> rows = List.of();
    private CodexController.Tab tab = CodexController.Tab.INSTALLED;

    public SpellGrid(final GridStyle style, final Mode mode, final Listener listener) {
        this.style = style;
        this.mode = mode;
        this.listener = listener;
    }

    // ─────────────────────────────────────────────────────────────
    //  Model & geometry
    // ─────────────────────────────────────────────────────────────

    /** The grid's box; for {@link Mode#SCROLL} the scrollbar strip is drawn inside it. */
    public void setArea(final int x, final int y, final int w, final int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        // A smaller box changes viewH and so the scroll range and page count; re-clamp so neither
        // points past the content.
        clamp();
    }

    public void setRows(final List<CodexController.Row> rows, final CodexController.Tab tab) {
        this.rows = rows;
        this.tab = tab;
        // Build the set of keys for the new rows and hand it to DragState.retain, so a press or
        // drag on a row that has left the list is resolved against the new keys.
        final Set<String> keys = new HashSet<>();
        for (final CodexController.Row r : rows) keys.add(key(r, tab));
        drag.retain(keys);
        clamp();
    }

    /** LEARN rows can repeat the same spell → key by inventory slot too. */
    public static String key(final CodexController.Row row, final CodexController.Tab tab) {
        // For LEARN the key joins inventory slot, id and level, so the same spell in slots 3 and 7
        // gives two keys. Other tabs use the id alone, so rows with a repeated id share one key,
        // and every lookup by key finds the first of them.
        return tab == CodexController.Tab.LEARN
                ? "slot:" + row.inventorySlot() + ":" + row.id() + ":" + row.level()
                : row.id().toString();
    }

    public int scroll() { return scroll; }

    /**
     * Any value is accepted and clamped, so callers may pass an unchecked scroll - 4 or similar.
     */
    public void scroll(final int s) {
        this.scroll = s;
        clamp();
    }

    public int page() { return page; }

    /**
     * Out-of-range pages are pulled back by clamp, e.g. page 9 with 3 pages becomes 2.
     */
    public void page(final int p) {
        this.page = p;
        clamp();
    }

    public int pageCount() { return IconGrid.pageCount(rows.size(), rowsPerPage()); }

    public boolean dragging() { return drag.dragging(); }

    /** The row currently being dragged, or null — drawn at the cursor by {@link #render}. */
    @Nullable
    public CodexController.Row draggedRow() {
        // Linear scan by key. It returns null if the dragged row's key no longer matches any row.
        if (!drag.dragging()) return null;
        for (final CodexController.Row r : rows) {
            if (key(r, tab).equals(drag.key())) return r;
        }
        return null;
    }

    /** Reset scroll + page. */
    public void resetPosition() {
        this.scroll = 0;
        this.page = 0;
    }

    // ─────────────────────────────────────────────────────────────
    //  Derived geometry
    // ─────────────────────────────────────────────────────────────

    private int gridW() {
        // SCROLL mode reserves the 4-pixel scrollbar plus a 2-pixel gap, so a 200-wide box leaves
        // 194 for cells.
        return mode == Mode.SCROLL ? w - SCROLLBAR_W - 2 : w;
    }

    private int originX() {
        // Centers a 240-pixel block of cells; gridW 300 gives x + 30, while a gridW under 240 is
        // left-aligned because the offset is floored at 0.
        return x + Math.max(0, (gridW() - IconGrid.WIDTH) / 2);
    }

    private int originY() {
        // A 2-pixel top margin, matched by viewH subtracting the same 2.
        return y + 2;
    }

    private int viewH() {
        return h - 2;
    }

    private int rowsPerPage() {
        return IconGrid.rowsPerPage(viewH());
    }

    // ─────────────────────────────────────────────────────────────
    //  Render
    // ─────────────────────────────────────────────────────────────

    public void render(final GuiGraphics g, final Font font, final int mx, final int my) {
        this.mouseX = mx;
        this.mouseY = my;
        final CodexController.Row dragged = draggedRow();
        // No hover highlight during a drag or when the cursor is outside the box.
        final int hovered = (!drag.dragging() && inArea(mx, my)) ? indexAt(mx, my) : -1;

        // Clip to the box so cells partly scrolled out are cut at its edge.
        g.enableScissor(x, y, x + w, y + h);
        // In SCROLL mode this walks every row and relies on the visibility test below; in PAGED
        // mode it walks only the current page.
        for (int i = first(); i < last(); i++) {
            final int cx = cellLeft(i);
            final int cy = cellTop(i);
            // Skip cells whose whole 24-pixel box lies above or below the box; partly visible ones
            // are drawn and clipped by the scissor.
            if (cy + IconGrid.PITCH < y || cy > y + h) continue;
            final CodexController.Row row = rows.get(i);
            if (i == hovered) {
                g.fill(cx + 2, cy + 2, cx + IconGrid.PITCH - 2, cy + IconGrid.PITCH - 2, style.hover());
            }
            // Compared by reference with the row draggedRow returned, so only that one source cell
            // is drawn faded.
            final boolean faded = dragged != null && row == dragged;
            drawIcon(g, font, row, cx + INSET, cy + INSET, faded);
        }
        // The insertion marker appears only on INSTALLED, where drops reorder by gap, and only
        // while the cursor is inside the box.
        if (dragged != null && tab == CodexController.Tab.INSTALLED && inArea(mx, my)) {
            final int gap = gapAt(mx, my);
            final int gx;
            final int gy;
            // A gap inside the window marks the left edge of the cell it comes before. A gap equal
            // to last() means after the final cell, so the marker goes at the right edge of cell
            // gap - 1.
            if (gap < last()) {
                gx = cellLeft(gap);
                gy = cellTop(gap);
            } else {
                gx = cellLeft(gap - 1) + IconGrid.PITCH;
                gy = cellTop(gap - 1);
            }
            // A 2-pixel-wide vertical bar, inset 2 pixels from the top and bottom of the cell.
            g.fill(gx - 1, gy + 2, gx + 1, gy + IconGrid.PITCH - 2, style.marker());
        }
        // The scissor is dropped before the scrollbar and the dragged icon, so the icon can follow
        // the cursor outside the box.
        g.disableScissor();

        if (mode == Mode.SCROLL) renderScrollbar(g);

        if (dragged != null) {
            g.pose().pushPose();
            // Raise z so the dragged icon draws over the grid and its badges, which use z 200.
            g.pose().translate(0, 0, 300);
            // Offset by half of the 16-pixel icon so it sits centered on the cursor.
            drawIcon(g, font, dragged, mx - IconGrid.ICON / 2, my - IconGrid.ICON / 2, false);
            g.pose().popPose();
        }
    }

    /** Icon + lock tint + cast-progress shade + level badge. */
    private void drawIcon(final GuiGraphics g, final Font font, final CodexController.Row row,
                          final int ix, final int iy, final boolean faded) {
        // A faded icon is drawn at 35% alpha with no overlays, and the color is reset to opaque
        // afterwards so later draws are not tinted.
        if (faded) g.setColor(1f, 1f, 1f, 0.35f);
        // Any Throwable from resolving or blitting the icon is swallowed; the overlays below still
        // draw.
        try {
            final ResourceLocation icon = row.spell().getSpellIconResource();
            if (icon != null) {
                g.blit(icon, ix, iy, 0, 0, 16, 16, 16, 16);
            }
        } catch (final Throwable ignored) {
            // missing / unloadable icon — leave the cell blank
        }
        if (faded) {
            g.setColor(1f, 1f, 1f, 1f);
            return;
        }
        if (row.locked()) {
            g.fill(ix, iy, ix + IconGrid.ICON, iy + IconGrid.ICON, style.lockTint());
            // small padlock glyph in the bottom-right corner
            final int lx = ix + IconGrid.ICON - 6;
            final int ly = iy + IconGrid.ICON - 7;
            g.fill(lx + 1, ly, lx + 4, ly + 1, 0xFF202020);
            g.fill(lx + 1, ly, lx + 2, ly + 3, 0xFF202020);
            g.fill(lx + 3, ly, lx + 4, ly + 3, 0xFF202020);
            g.fill(lx, ly + 3, lx + 5, ly + 7, 0xFFE0C040);
        }
        // Vertical cast shade: the unfinished top strip stays dark, so a
        // fully lit icon means the task is done.
        final SpellTask task = CodexController.taskFor(row, tab);
        if (task != null) {
            // Shade height is 16 times the unfinished fraction, rounded up. Progress 0.5 gives 8
            // rows and 0.97 gives ceil(0.48) = 1, so only progress 1 or more leaves the icon
            // unshaded.
            final int shade = (int) Math.ceil(IconGrid.ICON * (1f - task.progress()));
            if (shade > 0) {
                g.fill(ix, iy, ix + IconGrid.ICON, iy + shade, style.progressShade());
            }
        }
        if (tab == CodexController.Tab.INSTALLED || tab == CodexController.Tab.LEARN) {
            final String level = String.valueOf(row.level());
            g.pose().pushPose();
            g.pose().translate(0, 0, 200);
            // The text is right-aligned to end one pixel past the icon's right edge, in the bottom
            // 7 pixels, at z 200 so it sits above the icon and shade.
            g.drawString(font, level, ix + IconGrid.ICON + 1 - font.width(level), iy + IconGrid.ICON - 7,
                    style.badge(), true);
            g.pose().popPose();
        }
    }

    private void renderScrollbar(final GuiGraphics g) {
        // The track is always drawn; the thumb only appears when there is something to scroll.
        final int max = IconGrid.maxScroll(rows.size(), viewH());
        final int trackX = x + w - SCROLLBAR_W - 1;
        g.fill(trackX, y + 1, trackX + SCROLLBAR_W, y + h - 1, style.scrollTrack());
        if (max <= 0) return;
        final int trackH = h - 2;
        final int content = IconGrid.contentHeight(rows.size());
        // The thumb is the track scaled by visible over content, at least 12 pixels: track 100
        // with content 400 gives 25, and content 2000 gives 5, raised to 12. The long cast keeps
        // trackH² from overflowing.
        final int thumbH = Math.max(12, (int) ((long) trackH * trackH / Math.max(trackH, content)));
        // Maps scroll 0..max onto 0..trackH - thumbH; scroll 150 of max 300 with track 100 and
        // thumb 25 gives 37 pixels down.
        final int thumbY = y + 1 + (int) ((long) (trackH - thumbH) * scroll / max);
        g.fill(trackX, thumbY, trackX + SCROLLBAR_W, thumbY + thumbH, style.scrollThumb());
    }

    /**
     * Tab-aware hover tooltip — plain name line, then a muted level line,
     * then a red lock reason on locked rows and an aqua countdown while a
     * task for the spell is running.
     */
    public void renderTooltip(final GuiGraphics g, final Font font, final int mx, final int my) {
        // No tooltip during a drag, matching the suppressed hover highlight.
        if (drag.dragging()) return;
        final int i = indexAt(mx, my);
        if (i < 0) return;
        final CodexController.Row row = rows.get(i);
        final List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(row.name()));
        final String level = switch (tab) {
            case LEARN -> "Scroll Lv " + row.level();
            default -> "Lv " + row.level();
        };
        lines.add(Component.literal(level).withStyle(ChatFormatting.GRAY));
        if (row.locked()) {
            // The lock reason comes from the bridge and is copied before styling, so the returned
            // component is not restyled in place.
            lines.add(IronsSpellsBridge.lockedMessage(row.spell()).copy()
                    .withStyle(ChatFormatting.RED));
        }
        final SpellTask task = CodexController.taskFor(row, tab);
        if (task != null) {
            lines.add(Component.literal(CodexController.formatTicks(task.ticksLeft()) + " left")
                    .withStyle(ChatFormatting.AQUA));
        }
        g.renderComponentTooltip(font, lines, mx, my);
    }

    // ─────────────────────────────────────────────────────────────
    //  Interaction
    // ─────────────────────────────────────────────────────────────

    public boolean mouseClicked(final double mx, final double my, final int button) {
        // Only the left button. Other buttons return false so the host can route them elsewhere.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;
        final int i = indexAt(mx, my);
        if (i < 0) return false;
        // Teach rows only react to clicks — never a drag reference.
        drag.press(key(rows.get(i), tab), mx, my, tab != CodexController.Tab.TEACH);
        return true;
    }

    public boolean mouseDragged(final double mx, final double my, final int button) {
        // Ignore moves unless this grid recorded the press, so drags begun elsewhere never reach
        // DragState.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT || !drag.pressed()) return false;
        drag.move(mx, my);
        // auto-scroll while dragging near the top or bottom edge
        if (drag.dragging() && mode == Mode.SCROLL && mx >= x && mx < x + w) {
            if (my < y + 8) {
                scroll(scroll - 4);
            } else if (my > y + h - 8 && my < y + h + 16) {
                scroll(scroll + 4);
            }
        }
        return true;
    }

    public boolean mouseReleased(final double mx, final double my, final int button) {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT || !drag.pressed()) return false;
        // The index is found again by key, since setRows may have reordered or replaced rows since
        // the press.
        final String key = drag.key();
        final DragState.Result result = drag.release();
        int index = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (key(rows.get(i), tab).equals(key)) {
                index = i;
                break;
            }
        }
        if (index < 0) return true; // row no longer present
        final CodexController.Row row = rows.get(index);
        if (result == DragState.Result.CLICK) {
            listener.onClick(row, index);
        } else if (result == DragState.Result.DROP) {
            // The gap comes from the release point through gapAt, the same mapping render used for
            // the marker. Any result other than CLICK or DROP calls nothing.
            listener.onDrop(row, index, mx, my, gapAt(mx, my));
        }
        return true;
    }

    public boolean mouseScrolled(final double mx, final double my, final double dy) {
        if (mode != Mode.SCROLL || !inArea(mx, my)) return false;
        // Each unit of wheel delta moves 24 pixels, one cell height; a positive dy scrolls toward
        // the top, and scroll() clamps.
        scroll(scroll - (int) (dy * IconGrid.PITCH));
        return true;
    }

    public boolean over(final double mx, final double my) {
        return inArea(mx, my);
    }

    // ─────────────────────────────────────────────────────────────
    //  Hit testing
    // ─────────────────────────────────────────────────────────────

    private boolean inArea(final double mx, final double my) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private int first() {
        // The window [first, last) is the current page in PAGED mode and every row in SCROLL mode;
        // local cell positions count from first.
        return mode == Mode.PAGED ? IconGrid.pageStart(page, rowsPerPage()) : 0;
    }

    private int last() {
        return mode == Mode.PAGED ? IconGrid.pageEnd(page, rows.size(), rowsPerPage()) : rows.size();
    }

    private int offsetY() {
        return mode == Mode.SCROLL ? scroll : 0;
    }

    private void clamp() {
        // The page is bounded by pageCount() - 1 and floored at 0, so an empty list gives page 0.
        scroll = IconGrid.clampScroll(scroll, rows.size(), viewH());
        page = Math.max(0, Math.min(page, pageCount() - 1));
    }

    /** Global model index under a screen point, or -1. */
    private int indexAt(final double mx, final double my) {
        if (!inArea(mx, my)) return -1;
        // Converts to content coordinates relative to the origin with scroll added, asks IconGrid
        // for a local index among last - first cells, and shifts that by first to make it global.
        final int local = IconGrid.indexAt(mx - originX(), my - originY() + offsetY(), last() - first());
        return local < 0 ? -1 : first() + local;
    }

    /** Insertion gap under a screen point, as a global model index. */
    private int gapAt(final double mx, final double my) {
        // Not limited to the box, unlike indexAt; callers check inArea first where that matters.
        return first() + IconGrid.insertionGap(mx - originX(), my - originY() + offsetY(), last() - first());
    }

    private int cellLeft(final int index) {
        return originX() + IconGrid.cellX(index - first());
    }

    private int cellTop(final int index) {
        // Scroll is subtracted here, so cells above the view get tops above y and are skipped or
        // clipped in render.
        return originY() + IconGrid.cellY(index - first()) - offsetY();
    }
}
