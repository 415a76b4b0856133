/*
 * Shows the codex as a parchment book with a title, page tabs, a search field and a paged spell
 * grid, and turns mouse, scroll and key input into tab switches, page turns, searches and drops.
 * CodexController supplies the rows and decides drops, while SpellGrid draws the slots and reports
 * clicks and drops through its listener. init derives every layout coordinate from the screen
 * size, and rebuildWidgets reruns it whenever the tab or widgets change. After a drop the rows are
 * rebuilt on a later client task, and a refusal briefly replaces the page counter in the footer.
 */
package com.obretia.nomorespellbooks.client.ui;

import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.data.SpellPresets;
import com.obretia.nomorespellbooks.data.SpellTask;
import com.obretia.nomorespellbooks.logic.DropRules;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * The Book codex skin: a parchment book with page tabs along the top and, beneath them, the
 * active tab's list rendered as a paged grid of book-styled slots.
 * Mechanics live in {@link CodexController}; drawing in {@link SpellGrid}; this class is the book
 * chrome plus the drop-target resolution.
 */
public class BookCodexScreen extends Screen implements NmsRefreshable {
    /**
     * Book size and spacing in GUI pixels; COVER is the dark border drawn around the page area,
     * and PAGE_MARGIN insets the content from that page area.
     */
    private static final int BOOK_W = 340;
    private static final int BOOK_H = 208;
    private static final int COVER = 6;
    private static final int PAGE_MARGIN = 10;
    private static final int LINE_H = 12;
    private static final int BAR_H = 16;
    /**
     * FOOTER_MS is how long a drop refusal stays in the footer; ARROW_HOLD_MS is how long a
     * dragged spell must rest on a page arrow for each page turned.
     */
    private static final long FOOTER_MS = 3000;
    private static final long ARROW_HOLD_MS = 500;

    private int left;
    private int top;

    private int contentX;
    private int contentW;
    private int colTop;

    private int titleY;
    private int dividerY;
    private int searchY;

    /**
     * Per-tab hit boxes filled by layoutTabs, indexed like visibleTabs(); the arrays hold at most
     * four tabs.
     */
    private final int[] tabX = new int[4];
    private final int[] tabW = new int[4];
    private int tabY;
    private int tabH;

    private final CodexController controller = new CodexController();
    /**
     * A click on a slot opens that row's detail page; a released drag becomes a drop resolved
     * against whatever lies under the pointer.
     */
    private final SpellGrid grid = new SpellGrid(GridStyle.BOOK, SpellGrid.Mode.PAGED, new SpellGrid.Listener() {
        @Override
        public void onClick(CodexController.Row row, int index) {
            openDetail(row);
        }

        @Override
        public void onDrop(CodexController.Row row, int index, double mx, double my, int gap) {
            drop(row, index, mx, my, gap);
        }
    });

    private EditBox search;
    /**
     * Kept apart from the EditBox so the query survives rebuildWidgets, which builds a new box.
     */
    private String searchValue = "";

    @Nullable
    private Component footer;
    private long footerUntil;
    /**
     * Time the dragged pointer first rested on a page arrow, or -1 when nothing is dragged or the
     * pointer is on neither arrow.
     */
    private long arrowHoverSince = -1;

    // horizontal span of the swap-progress bar on the preset selector bar; zero when no swap runs
    private int swapBarX;
    private int swapBarRight;

    public BookCodexScreen() {
        super(Component.translatable("screen.nomorespellbooks.codex"));
    }

    private Player player() {
        return minecraft != null ? minecraft.player : null;
    }

    private boolean searching() {
        return !searchValue.trim().isEmpty();
    }

    private List<CodexController.Row> rows() {
        return controller.rows();
    }

    /**
     * Refilters the rows for the current query and player, then hands them to the grid together
     * with the tab they belong to.
     */
    private void rebuildRows() {
        controller.rebuildRows(searchValue, player());
        grid.setRows(rows(), controller.tab());
    }

    @Override
    public void nmsRefresh() {
        // Tab and page are captured before rebuildWidgets because the rebuild reruns init, whose
        // tab fallback may change the tab.
        CodexController.Tab keep = controller.tab();
        int keepPage = grid.page();
        rebuildWidgets();
        // reopen on the tab and page the player was reading.
        controller.restoreTab(keep);
        rebuildRows();
        grid.page(keepPage);
    }

    @Override
    protected void init() {
        // Centres the book; e.g. a 640 x 360 GUI gives left 150, top 76, contentX left + 16 and
        // contentW 308. Below that, tabs start at top + 20, the divider at top + 35, search at top
        // + 39 and the grid area at top + 56.
        left = (width - BOOK_W) / 2;
        top = (height - BOOK_H) / 2;
        contentX = left + COVER + PAGE_MARGIN;
        contentW = BOOK_W - 2 * COVER - 2 * PAGE_MARGIN;

        titleY = top + COVER + 2;
        tabY = top + COVER + 2 + LINE_H;
        tabH = LINE_H;
        dividerY = tabY + tabH + 3;
        searchY = dividerY + 4;
        colTop = searchY + 17;

        layoutTabs();

        int sh = 11;
        search = new EditBox(font, contentX + 2, searchY + 1, contentW - 4, sh - 2, Component.literal("Search"));
        search.setBordered(false);
        search.setMaxLength(64);
        search.setTextColor(BookPalette.INK);
        search.setTextColorUneditable(BookPalette.INK_DISABLED);
        search.setHint(Component.literal("Search…"));
        // The stored query is restored before the responder is attached, so init triggers no extra
        // rebuild; every later edit refilters and returns to the first page.
        search.setValue(searchValue);
        search.setResponder(s -> {
            searchValue = s;
            rebuildRows();
            grid.page(0);
        });
        addRenderableWidget(search);

        // the Installed tab gets the preset selector bar
        if (controller.tab() == CodexController.Tab.INSTALLED) {
            addPresetBar();
        }

        layoutGrid();
        rebuildRows();
    }

    /** The Installed tab's preset selector bar: [ <active preset> ]  ...  [ Manage ], one
     *  horizontal band high. While a swap runs, a Cancel button drops in next to Manage and the
     *  swap progress fills the gap between the two clusters. */
    private void addPresetBar() {
        // The selector hugs the content's left edge and Manage its right edge. The selector label
        // shows the active preset's name, or a dash when the active index is out of range.
        int bx = contentX;
        int by = colTop;
        int bh = 13;
        List<SpellPresets.Preset> presets = CodexController.presets();
        int active = CodexController.activePreset();

        Component label = presets.isEmpty()
                ? Component.translatable("label.nomorespellbooks.presets_none")
                : Component.translatable("label.nomorespellbooks.preset_selector",
                active >= 0 && active < presets.size() ? presets.get(active).name() : "\u2014");
        int selW = font.width(label) + 12;
        addRenderableWidget(new BookButton(bx, by, selW, bh, label, () -> {
            if (minecraft != null)
                minecraft.setScreen(new PresetListPopup(this, controller, bx, by + bh + 1));
        }));

        Component manage = Component.translatable("label.nomorespellbooks.presets_manage");
        int manW = font.width(manage) + 10;
        addRenderableWidget(new BookButton(contentX + contentW - manW, by, manW, bh, manage, () -> {
            if (minecraft != null)
                minecraft.setScreen(new PresetsScreen(this, controller));
        }));

        // The swap span is only worked out here, so the progress bar follows the swap state as of
        // the last init. E.g. with contentX 166, contentW 308, selW 80, manW 50 and cw 45, Cancel
        // sits at x 375 and the bar spans 252 to 369.
        SpellTask task = NmsClientData.task;
        if (task != null && task.isSwap()) {
            Component cancel = CommonComponents.GUI_CANCEL;
            int cw = font.width(cancel) + 10;
            addRenderableWidget(new BookButton(contentX + contentW - manW - 4 - cw, by, cw, bh, cancel,
                    controller::cancelTask));
            swapBarX = bx + selW + 6;
            swapBarRight = contentX + contentW - manW - 4 - cw - 6;
        } else {
            swapBarRight = swapBarX = 0;
        }
    }

    /** How much vertical room the selector band takes above the grid - zero off the
     *  Installed tab. */
    private int barH() {
        // 16 px covers the 13 px selector buttons plus a 3 px gap.
        return controller.tab() == CodexController.Tab.INSTALLED ? 16 : 0;
    }

    /** Page tabs, horizontally centred on the book. */
    private void layoutTabs() {
        CodexController.Tab[] tabs = CodexController.visibleTabs();
        // with only three tabs visible TEACH is not among them, so fall back to INSTALLED.
        if (controller.tab() == CodexController.Tab.TEACH && tabs.length == 3)
            controller.tab(CodexController.Tab.INSTALLED);
        final int pad = 5;
        final int gap = 6;
        // The total width is every tab's width plus one gap between each pair; e.g. widths 40, 50
        // and 60 give 162, so the first tab starts at left + 170 - 81 = left + 89.
        int total = gap * (tabs.length - 1);
        for (int i = 0; i < tabs.length; i++) {
            tabW[i] = font.width(CodexController.tabLabel(tabs[i])) + pad * 2;
            total += tabW[i];
        }
        int x = left + BOOK_W / 2 - total / 2;
        for (int i = 0; i < tabs.length; i++) {
            tabX[i] = x;
            x += tabW[i] + gap;
        }
    }

    /** The slot-budget line is Installed-only, and only shown when slots are enabled. */
    private boolean showSlotLine() {
        return controller.tab() == CodexController.Tab.INSTALLED && CodexController.slotsEnabled();
    }

    private void layoutGrid() {
        // the grid starts below the selector bar and the slots line (where shown) and ends
        // just above the page arrows.
        int top = barH() + (showSlotLine() ? LINE_H : 0);
        // The local top is an offset below colTop that shadows the field, which arrowY still
        // reads. With the book 208 px tall the grid runs from top + 56 to 2 px above the arrows at
        // top + 190. That makes it 132 px tall, or 104 px on Installed with the bar and slot line.
        grid.setArea(contentX, colTop + top, contentW, arrowY() - 2 - colTop - top);
    }

    private void switchTab(CodexController.Tab t) {
        controller.tab(t);
        // a tab shows a different list, so reset the grid position.
        grid.resetPosition();
        // Rebuilding reruns init, so the preset bar is added or dropped for the new tab and the
        // rows are refiltered.
        rebuildWidgets();
    }

    private void turnPage(int delta) {
        grid.page(grid.page() + delta);
    }

    /** Opens the spell detail page for a row, keyed off the current tab. */
    private void openDetail(CodexController.Row row) {
        if (minecraft != null)
            minecraft.setScreen(new SpellDetailScreen(this, controller, controller.tab(),
                    SpellGrid.key(row, controller.tab())));
    }

    /** What lies under a point, as the drop rules see it. Tabs win over the grid,
     *  which wins over the book's own body. */
    private DropRules.Target targetAt(double mx, double my) {
        // NONE means a point on the book but on no target; OUTSIDE means off the book, whose right
        // and bottom edges are excluded here, unlike in inRect.
        CodexController.Tab[] tabs = CodexController.visibleTabs();
        for (int i = 0; i < tabs.length; i++)
            if (inRect(mx, my, tabX[i], tabY, tabW[i], tabH))
                return CodexController.targetOf(tabs[i]);
        if (grid.over(mx, my))
            return DropRules.Target.GRID;
        if (mx >= left && mx < left + BOOK_W && my >= top && my < top + BOOK_H)
            return DropRules.Target.NONE;
        return DropRules.Target.OUTSIDE;
    }

    private void drop(CodexController.Row row, int index, double mx, double my, int gap) {
        // The controller returns a message only when it refuses the drop, and that message then
        // replaces the page counter for FOOTER_MS.
        Component refusal = controller.drop(row, index, targetAt(mx, my), searching(), gap);
        if (refusal != null) {
            footer = refusal;
            footerUntil = Util.getMillis() + FOOTER_MS;
        }
        postAction();
    }

    /** Rebuilds the rows once the current event finishes, if this screen is still open. */
    private void postAction() {
        Minecraft mc = this.minecraft;
        if (mc != null)
            mc.execute(() -> {
                if (mc.screen == this) rebuildRows();
            });
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        layoutGrid(); // every frame, so drawing and hit-testing agree after a resize.
        drawBook(g);
        g.drawCenteredString(font, title, left + BOOK_W / 2, titleY, BookPalette.INK);
        drawTabs(g, mx, my);

        g.fill(contentX, dividerY, contentX + contentW, dividerY + 1, BookPalette.DIVIDER);
        g.fill(contentX, searchY + 11, contentX + contentW, searchY + 12, BookPalette.DIVIDER);
        if (showSlotLine()) {
            // A slot count above the budget switches the line to the warning colour.
            int used = CodexController.slotsUsed(null);
            int budget = CodexController.slotBudget();
            String line = Component.translatable("label.nomorespellbooks.slots", used, budget).getString();
            g.drawString(font, line, contentX + 2, colTop + 2 + barH(),
                    used > budget ? GridStyle.BOOK.warning() : BookPalette.INK_SECOND, false);
        }

        drawPageArrows(g, mx, my);
        holdArrowToTurn(mx, my);

        // An expired refusal is cleared here. The page counter is one-based, so page index 0 of 3
        // pages reads Page 1/3.
        if (footer != null && Util.getMillis() <= footerUntil) {
            g.drawString(font, footer, left + BOOK_W / 2 - font.width(footer) / 2, top + BOOK_H - 13,
                    GridStyle.BOOK.warning(), false);
        } else {
            footer = null;
            String pageStr = "Page " + (grid.page() + 1) + "/" + grid.pageCount();
            g.drawString(font, pageStr, left + BOOK_W / 2 - font.width(pageStr) / 2, top + BOOK_H - 13, BookPalette.INK_SECOND, false);
        }

        // swap progress + time left, only while a swap task runs.
        renderSwapProgress(g);

        // widgets paint before the grid, so a dragged spell card draws over them.
        for (Renderable w : renderables)
            w.render(g, mx, my, pt);
        grid.render(g, font, mx, my);
        // The tooltip comes last so it sits above the grid and any dragged card.
        grid.renderTooltip(g, font, mx, my);
    }

    private void renderSwapProgress(GuiGraphics g) {
        SpellTask task = NmsClientData.task;
        // Nothing is drawn unless a swap runs and its span is at least 30 px, which also rules out
        // the zero span set when no swap was running at init.
        if (task == null || !task.isSwap() || swapBarRight - swapBarX < 30)
            return;
        String left = CodexController.formatTicks(task.ticksLeft());
        // The time-left text is right-aligned against swapBarRight and the bar takes what remains.
        // E.g. a span of 252 to 369 with a 20 px label ends the bar at 345, and progress 0.25
        // fills 252 to 275.
        int barRight = swapBarRight - font.width(left) - 4;
        int y = colTop + 6 - 2;
        g.fill(swapBarX, y, barRight, y + 4, BookPalette.INK_DISABLED);
        g.fill(swapBarX, y, swapBarX + (int) ((barRight - swapBarX) * task.progress()), y + 4, BookPalette.INK);
        g.drawString(font, left, barRight + 4, y - 2, BookPalette.INK_SECOND, false);
    }

    /** While dragging, holding the pointer over a page arrow for {@link #ARROW_HOLD_MS} turns one
     *  page per interval; merely crossing the arrow turns nothing. */
    private void holdArrowToTurn(int mx, int my) {
        if (!grid.dragging()) {
            arrowHoverSince = -1;
            return;
        }
        // Leaving both arrows resets the timer, so only an unbroken rest counts.
        int dir = 0;
        if (hasPrev() && inRect(mx, my, prevArrowX(), arrowY(), 12, 12))
            dir = -1;
        else if (hasNext() && inRect(mx, my, nextArrowX(), arrowY(), 12, 12))
            dir = 1;
        if (dir == 0) {
            arrowHoverSince = -1;
            return;
        }
        long now = Util.getMillis();
        // The first frame on an arrow only starts the clock; after 500 ms a page turns and the
        // clock restarts. Holding therefore turns one page every 500 ms until the first or last
        // page hides the arrow.
        if (arrowHoverSince < 0)
            arrowHoverSince = now;
        else if (now - arrowHoverSince >= ARROW_HOLD_MS) {
            turnPage(dir);
            arrowHoverSince = now;
        }
    }

    private void drawBook(GuiGraphics g) {
        // Fills the cover, then the page area inset by COVER, with a thin line along the page's
        // top and bottom edges.
        g.fill(left, top, left + BOOK_W, top + BOOK_H, BookPalette.COVER);
        Palette.outline(g, left, top, BOOK_W, BOOK_H, BookPalette.COVER_EDGE);
        int pTop = top + COVER;
        int pBot = top + BOOK_H - COVER;
        g.fill(left + COVER, pTop, left + BOOK_W - COVER, pBot, BookPalette.PAGE);
        g.fill(left + COVER, pTop, left + BOOK_W - COVER, pTop + 1, BookPalette.PAGE_EDGE);
        g.fill(left + COVER, pBot - 1, left + BOOK_W - COVER, pBot, BookPalette.PAGE_EDGE);
    }

    private void drawTabs(GuiGraphics g, int mx, int my) {
        CodexController.Tab[] tabs = CodexController.visibleTabs();
        DropRules.Source source = CodexController.sourceOf(controller.tab());
        // The drop highlight asks DropRules whether a row from the current tab may land on each
        // tab, taking the search state into account.
        boolean dragging = grid.draggedRow() != null;
        for (int i = 0; i < tabs.length; i++) {
            String label = CodexController.tabLabel(tabs[i]);
            boolean sel = controller.tab() == tabs[i];
            boolean hover = inRect(mx, my, tabX[i], tabY, tabW[i], tabH);
            if (sel)
                g.fill(tabX[i], tabY, tabX[i] + tabW[i], tabY + tabH, BookPalette.TAB_SEL);
            else if (hover)
                g.fill(tabX[i], tabY, tabX[i] + tabW[i], tabY + tabH, BookPalette.ROW_HOVER);
            Palette.outline(g, tabX[i], tabY, tabW[i], tabH, BookPalette.BTN_BORDER);
            // drop feedback: while dragging, outline only the tabs the dragged row could land on.
            if (dragging && DropRules.of(source, CodexController.targetOf(tabs[i]), searching()) != DropRules.Action.NONE)
                Palette.outline(g, tabX[i] - 1, tabY - 1, tabW[i] + 2, tabH + 2, GridStyle.BOOK.target());
            int tc = sel ? BookPalette.INK : hover ? BookPalette.INK : BookPalette.INK_SECOND;
            int tw = font.width(label);
            g.drawString(font, label, tabX[i] + (tabW[i] - tw) / 2, tabY + (tabH - 9) / 2 + 1, tc, false);
        }
    }

    private int arrowY() {
        // Arrows are 12 px boxes resting on the bottom page edge, at the content's left and right
        // ends.
        return top + BOOK_H - COVER - 12;
    }

    private int prevArrowX() {
        return contentX;
    }

    private int nextArrowX() {
        return contentX + contentW - 12;
    }

    private boolean hasPrev() {
        return grid.page() > 0;
    }

    private boolean hasNext() {
        // With zero or one page, pageCount() - 1 is at most 0, so no next arrow appears.
        return grid.page() < grid.pageCount() - 1;
    }

    private void drawPageArrows(GuiGraphics g, int mx, int my) {
        if (hasPrev()) {
            int x = prevArrowX();
            int y = arrowY();
            arrow(g, x, y, false, inRect(mx, my, x, y, 12, 12) ? BookPalette.INK : BookPalette.INK_SECOND);
        }
        if (hasNext()) {
            int x = nextArrowX();
            int y = arrowY();
            arrow(g, x, y, true, inRect(mx, my, x, y, 12, 12) ? BookPalette.INK : BookPalette.INK_SECOND);
        }
    }

    private void arrow(GuiGraphics g, int bx, int by, boolean right, int colour) {
        int w = 7;
        int h = 9;
        int ox = bx + (12 - w) / 2;
        int oy = by + (12 - h) / 2;
        int cy = oy + h / 2;
        for (int c = 0; c < w; c++) {
            // Each column c is drawn half pixels above and below the centre line. With w 7 and h 9
            // a left arrow's halves run 0, 0, 1, 2, 2, 3, 4, putting its point on the left; right
            // reverses the order.
            int half = right ? (w - 1 - c) * (h / 2) / (w - 1) : c * (h / 2) / (w - 1);
            g.fill(ox + c, cy - half, ox + c + 1, cy + half + 1, colour);
        }
    }

    private boolean inRect(double mx, double my, int x, int y, int w, int h) {
        // Edges are inclusive, so a 12 px box accepts 13 pixels across.
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (super.mouseClicked(mx, my, button))
            return true; // widgets first.
        // Only the left button switches tabs, turns pages or reaches the grid.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT)
            return false;
        CodexController.Tab[] tabs = CodexController.visibleTabs();
        for (int i = 0; i < tabs.length; i++)
            if (inRect(mx, my, tabX[i], tabY, tabW[i], tabH)) {
                switchTab(tabs[i]);
                return true;
            }
        if (hasPrev() && inRect(mx, my, prevArrowX(), arrowY(), 12, 12)) {
            turnPage(-1);
            return true;
        }
        if (hasNext() && inRect(mx, my, nextArrowX(), arrowY(), 12, 12)) {
            turnPage(1);
            return true;
        }
        return grid.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // The grid sees drags and releases first, so a spell being dragged is not taken by the
        // base screen's widget handling.
        if (grid.mouseDragged(mx, my, button))
            return true;
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (grid.mouseReleased(mx, my, button))
            return true;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (grid.over(mx, my) && dy != 0) {
            turnPage(dy < 0 ? 1 : -1); // scroll down = next, book-style.
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public boolean keyPressed(int key, int scancode, int mods) {
        // Escape closes the screen before the search box sees it, even while typing.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (search != null && search.isFocused() && search.keyPressed(key, scancode, mods))
            return true;
        return super.keyPressed(key, scancode, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // Typed characters go to the search box only while it has focus.
        if (search != null && search.isFocused() && search.charTyped(c, mods))
            return true;
        return super.charTyped(c, mods);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the codex.
        return false;
    }
}
