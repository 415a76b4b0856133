/*
 * Draws a fixed-size, centred codex window with a row of tab buttons, a search field and a
 * recessed list area that hosts one SpellGrid; the Installed tab also gets a preset bar and, when
 * slots are enabled, a slot line above the grid. Tab state, row filtering and drop decisions live
 * in the CodexController, and rebuildRows copies its rows into the grid on init, on each search
 * keystroke and, deferred, after each drop. Changing tab rebuilds every widget, because the layout
 * depends on the tab. Grid clicks open a detail screen, and grid drops are resolved against
 * whatever lies under the cursor. Refused drops appear as a footer line that expires after
 * FOOTER_MS.
 */
package com.obretia.nomorespellbooks.client.ui;

import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.data.SpellTask;
import com.obretia.nomorespellbooks.logic.DropRules;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * The Codex screen: tabbed spell browsing with a search filter, a preset bar
 * on the Installed tab and drag & drop between grid and tabs.
 *
 * The screen draws its own panel and hosts a {@link SpellGrid}; this class
 * owns layout, tab transitions, the in-place filter and action routing.
 */
public class CodexScreen extends Screen implements NmsRefreshable {
    /**
     * Fixed window size that init centres on screen, so a 480x270 GUI area gives left=80 and
     * top=35.
     */
    private static final int WIN_W = 320;
    private static final int WIN_H = 200;
    /** Height of the slot line above the grid. */
    private static final int LINE_H = 12;
    /** Height of the Installed-tab preset bar. */
    private static final int BAR_H = 18;
    /** Footer auto-clear window. */
    private static final long FOOTER_MS = 3000L;

    /**
     * Top-left corner of the window, set in init; targetAt also uses it to tell drops outside the
     * window from drops inside it.
     */
    private int left;
    private int top;
    /** The list area under tabs + search; the grid is inset inside it. */
    private int listX;
    private int listY;
    private int listW;
    private int listH;

    /**
     * Holds the tab and the row list; as a field it survives rebuildWidgets, which only recreates
     * widgets.
     */
    private final CodexController controller = new CodexController();
    /**
     * Created once and reused across rebuilds; its listener sends clicks to openDetail and drops
     * to drop.
     */
    private final SpellGrid grid = new SpellGrid(GridStyle.PANEL, SpellGrid.Mode.SCROLL,
            new SpellGrid.Listener() {
                @Override
                public void onClick(CodexController.Row row, int index) {
                    openDetail(row);                                   // click detail
                }

                @Override
                public void onDrop(CodexController.Row row, int index,
                                   double mx, double my, int gap) {
                    drop(row, index, mx, my, gap);                     // grid drag & drop
                }
            });

    private EditBox search;
    /**
     * Kept apart from the EditBox so the query survives rebuildWidgets; init writes it back into
     * each new box.
     */
    private String searchValue = "";
    private final List<PanelButton> tabButtons = new ArrayList<>();
    /** Short-lived status message under the grid, painted on the panel and
     *  auto-cleared after a few seconds. */
    @Nullable
    private Component footer;
    /**
     * Absolute deadline from Util.getMillis; once it has passed, renderFooter drops the message.
     */
    private long footerUntil;
    /** Swap-bar progress extent (exclusive of the Cancel button). */
    private int swapBarX;
    /**
     * Both stay 0 when no swap is running, so the extent is 0 wide and renderSwapProgress draws
     * nothing.
     */
    private int swapBarRight;

    public CodexScreen() {
        super(Component.translatable("screen.nomorespellbooks.codex"));
    }

    private Player player() {
        // Null before the client is attached; it is passed straight through to the controller's
        // row rebuild.
        return minecraft != null ? minecraft.player : null;
    }

    private boolean searching() {
        // A whitespace-only query counts as not searching, which changes which drops DropRules
        // allows.
        return !searchValue.trim().isEmpty();
    }

    private List<CodexController.Row> rows() {
        return controller.rows();
    }

    /** Package access to the controller. */
    CodexController controller() {
        return controller;
    }

    /** Recompute the row list from the current tab/filter, then hand the grid
     *  the rows + the current tab. */
    private void rebuildRows() {
        // Rows must be rebuilt before setRows, or the grid would show the previous filter's rows.
        controller.rebuildRows(searchValue, player());
        grid.setRows(rows(), controller.tab());
    }

    @Override
    public void nmsRefresh() {
        // rebuildWidgets re-runs init, which can move Teach to Installed, so the tab and scroll
        // offset are captured first.
        CodexController.Tab keep = controller.tab();
        int keepScroll = grid.scroll();
        rebuildWidgets();
        controller.restoreTab(keep);
        // Rows are rebuilt again under the restored tab, and only then is the old scroll offset
        // applied to them.
        rebuildRows();
        grid.scroll(keepScroll);
        syncTabSelection();
    }

    @Override
    protected void init() {
        // Centres the window, e.g. width 480 gives left = (480-320)/2 = 80.
        left = (width - WIN_W) / 2;
        top = (height - WIN_H) / 2;
        int pad = 6;

        // Tab row: one button per visible tab; Teach falls back to Installed
        // when only three tabs are shown.
        int tabY = top + 22, tabH = 16;
        CodexController.Tab[] tabs = CodexController.visibleTabs();
        // With three visible tabs Teach has no button, so a remembered Teach tab is moved to
        // Installed before the buttons are built.
        if (controller.tab() == CodexController.Tab.TEACH && tabs.length == 3) controller.tab(CodexController.Tab.INSTALLED);
        // Splits the inner width, less 4px gaps, evenly: four tabs give (320-12-12)/4 = 74px each,
        // three give (320-12-8)/3 = 100px.
        int tabW = (WIN_W - pad * 2 - 4 * (tabs.length - 1)) / tabs.length;
        tabButtons.clear();
        for (int i = 0; i < tabs.length; i++) {
            CodexController.Tab tab = tabs[i];
            tabButtons.add(addRenderableWidget(new PanelButton(left + pad + i * (tabW + 4), tabY, tabW, tabH,
                    Component.literal(CodexController.tabLabel(tab)), () -> switchTab(tab))));
        }

        // Search box
        int searchY = tabY + tabH + 4;
        int searchH = 14;
        search = new EditBox(font, left + pad + 1, searchY + 1, WIN_W - pad * 2 - 2, searchH - 2,
                Component.literal("Search"));
        search.setBordered(false);               // the panel provides the field's border
        search.setMaxLength(64);
        search.setTextColor(0xFFFFFFFF);
        search.setHint(Component.literal("Search…"));   // grey placeholder when empty
        // The old query is restored before the responder is attached, so this restore does not
        // trigger a rebuild; init rebuilds once below.
        search.setValue(searchValue);
        // Every edit refilters the grid immediately.
        search.setResponder(s -> {
            searchValue = s;
            rebuildRows();
        });
        addRenderableWidget(search);

        // The area beneath tabs + search for the list (+ preset bar / slot
        // line on Installed). listX..listH is the un-inset bounds the panel
        // draws; the grid is inset 1px inside it.
        listX = left + pad;
        // With tabY = top+22 and searchY = top+42, the list starts at top+60 and is 308 wide and
        // 134 high.
        listY = searchY + searchH + 4;
        listW = WIN_W - pad * 2;
        listH = top + WIN_H - pad - listY;

        // Only Installed gets the preset bar; layoutGrid reserves its BAR_H through barH(), which
        // checks the same tab.
        if (controller.tab() == CodexController.Tab.INSTALLED) addPresetBar();
        layoutGrid();
        rebuildRows();
        syncTabSelection();
    }

    /** The Installed-tab preset bar: selector + manage button, plus a Cancel
     *  button and the progress extent while a swap is in flight. */
    private void addPresetBar() {
        // The bar sits 2px below the list top; its buttons are 14px high, inset 3px from each
        // side.
        int bx = listX + 3, by = listY + 2, bh = 14;
        var presets = CodexController.presets();
        int active = CodexController.activePreset();
        Component label = presets.isEmpty()
                ? Component.translatable("label.nomorespellbooks.presets_none")
                : Component.translatable("label.nomorespellbooks.preset_selector",
                        active >= 0 && active < presets.size() ? presets.get(active).name() : "—");
        int selW = font.width(label) + 14;
        // The popup is anchored 1px under this button so it drops down from the selector.
        addRenderableWidget(new PanelButton(bx, by, selW, bh, label, () -> {
            if (minecraft != null)
                minecraft.setScreen(new PresetListPopup(this, controller, bx, by + bh + 1));
        }));
        Component manage = Component.translatable("label.nomorespellbooks.presets_manage");
        int manW = font.width(manage) + 12;
        addRenderableWidget(new PanelButton(listX + listW - 3 - manW, by, manW, bh, manage,
                () -> {
                    if (minecraft != null) minecraft.setScreen(new PresetsScreen(this, controller));
                }));
        SpellTask task = NmsClientData.task;
        // While a swap is running, Cancel goes 4px left of Manage, and the progress bar spans from
        // 6px past the selector to 6px before Cancel.
        if (task != null && task.isSwap()) {
            Component cancel = CommonComponents.GUI_CANCEL;
            int cw = font.width(cancel) + 12;
            addRenderableWidget(new PanelButton(listX + listW - 3 - manW - 4 - cw, by, cw, bh,
                    cancel, controller::cancelTask));
            swapBarX = bx + selW + 6;
            // For example, with Manage 60 wide and Cancel 40 wide the bar ends at listX + listW -
            // 3 - 60 - 4 - 40 - 6.
            swapBarRight = listX + listW - 3 - manW - 4 - cw - 6;
        } else {
            swapBarRight = swapBarX = 0;               // no swap in flight: no swap bar
        }
    }

    /** Installed shows the slot line whenever slots are enabled. */
    private boolean showSlotLine() {
        return controller.tab() == CodexController.Tab.INSTALLED && CodexController.slotsEnabled();
    }

    /** Height the preset bar consumes, if any. */
    private int barH() {
        return controller.tab() == CodexController.Tab.INSTALLED ? BAR_H : 0;
    }

    /** Recomputes the grid area below the preset bar and slot line. */
    private void layoutGrid() {
        // On Installed with slots the grid drops by 18+12 = 30px, giving height 134-2-30 = 102; on
        // other tabs the offset is 0.
        int top = barH() + (showSlotLine() ? LINE_H : 0);
        grid.setArea(listX + 1, listY + 1 + top, listW - 2, listH - 2 - top);
    }

    private void switchTab(CodexController.Tab t) {
        controller.tab(t);
        // Scroll and drag position are reset before the rebuild, so a new tab opens at the top.
        grid.resetPosition();
        rebuildWidgets();        // layout depends on the tab
    }

    private void syncTabSelection() {
        CodexController.Tab[] tabs = CodexController.visibleTabs();
        // Bounded by both lengths, so a mismatch between buttons and visible tabs cannot go out of
        // range.
        for (int i = 0; i < tabButtons.size() && i < tabs.length; i++)
            tabButtons.get(i).selected(controller.tab() == tabs[i]);
    }

    /** Opens the detail screen for the clicked cell. */
    private void openDetail(CodexController.Row row) {
        if (minecraft != null)
            minecraft.setScreen(new SpellDetailScreen(this, controller, controller.tab(),
                    SpellGrid.key(row, controller.tab())));
    }

    // ---- drag & drop -----------------------------------------------------

    private DropRules.Target targetAt(double mx, double my) {
        // Checks in priority order: tab buttons, then the grid, then outside the window; anything
        // else inside the window, such as the search box, is NONE.
        CodexController.Tab[] tabs = CodexController.visibleTabs();
        for (int i = 0; i < tabButtons.size() && i < tabs.length; i++)
            if (tabButtons.get(i).isMouseOver(mx, my)) return CodexController.targetOf(tabs[i]);
        if (grid.over(mx, my)) return DropRules.Target.GRID;
        // Right and bottom edges are exclusive, so x = left + 320 already counts as outside.
        if (mx < left || mx >= left + WIN_W || my < top || my >= top + WIN_H)
            return DropRules.Target.OUTSIDE;
        return DropRules.Target.NONE;
    }

    /** Grid drag callback; runs for every drop, no-op included. */
    private void drop(CodexController.Row row, int index, double mx, double my, int gap) {
        // The controller returns a refusal message, or null when the drop is accepted or does
        // nothing.
        Component refusal = controller.drop(row, index, targetAt(mx, my), searching(), gap);
        if (refusal != null) showFooter(refusal);
        // Runs for refusals and no-ops too, so the grid always reflects the controller's state
        // after a drop.
        postAction();     // let the change round-trip and the list refresh
    }

    /** Footer = GUI-painted status line. */
    void showFooter(Component message) {
        footer = message;
        // A new message replaces the old one and restarts the 3-second window.
        footerUntil = Util.getMillis() + FOOTER_MS;
    }

    /** Defers a row rebuild to a later client task, if this screen is still
     *  open then. */
    private void postAction() {
        var mc = minecraft;
        // The rebuild is queued as a client task; it is skipped if another screen, such as a popup
        // or detail screen, has replaced this one.
        if (mc != null) mc.execute(() -> {
            if (mc.screen == this) rebuildRows();
        });
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);

        // Relaid out every frame, so the grid follows changes to slotsEnabled without a rebuild.
        layoutGrid();
        // The panel owns the whole look: background + header strip.
        Palette.panel(g, left, top, WIN_W, WIN_H);
        g.fill(left + 1, top + 1, left + WIN_W - 1, top + 16, 0xF0102A44);        // header strip
        g.drawCenteredString(font, title, left + WIN_W / 2, top + 5, 0xFFFFFFFF);

        // Search field seated in a recessed inset.
        Palette.innerPanel(g, search.getX() - 1, search.getY() - 1,
                search.getWidth() + 2, search.getHeight() + 2);

        // The recessed list area the grid sits in.
        Palette.innerPanel(g, listX, listY, listW, listH);

        if (showSlotLine()) {
            // The slot line turns to the warning colour when usage exceeds the budget, e.g. 7 of
            // 6.
            int used = CodexController.slotsUsed(null), budget = CodexController.slotBudget();
            String line = Component.translatable("label.nomorespellbooks.slots", used, budget).getString();
            // Drawn just under the preset bar, in the strip that layoutGrid reserved above the
            // grid.
            g.drawString(font, line, listX + 4, listY + 3 + barH(),
                    used > budget ? GridStyle.PANEL.warning() : 0xFFAFC7D6, false);
        }
        renderSwapProgress(g);

        // Widgets, then target outlines, then the grid.
        for (Renderable w : renderables) w.render(g, mx, my, pt);
        renderDropTargets(g);
        grid.render(g, font, mx, my);
        renderFooter(g);
        grid.renderTooltip(g, font, mx, my);   // last: draws above every layer
    }

    /** The swap progress bar between the preset selector and the Cancel
     *  button, with the remaining time; too narrow extents draw nothing. */
    private void renderSwapProgress(GuiGraphics g) {
        SpellTask task = NmsClientData.task;
        // Extents narrower than 30px draw nothing, leaving no room for a bar next to its time
        // label.
        if (task == null || !task.isSwap() || swapBarRight - swapBarX < 30) return;
        String left = CodexController.formatTicks(task.ticksLeft());
        // The time label is right-aligned inside the extent, and the bar stops 4px before it.
        int barRight = swapBarRight - font.width(left) - 4;
        // The preset buttons span listY+2 to listY+16 with their centre at listY+9, so a 4px bar
        // starting at listY+7 is centred on them.
        int y = listY + 2 + 7 - 2;               // vertically centred on preset btns
        g.fill(swapBarX, y, barRight, y + 4, 0xF00C1828);
        // The white part covers the progress fraction, e.g. 0.25 of a 100px bar fills 25px.
        g.fill(swapBarX, y, swapBarX + (int) ((barRight - swapBarX) * task.progress()),
                y + 4, 0xFFFFFFFF);
        g.drawString(font, left, barRight + 4, y - 2, 0xFFAFC7D6, false);
    }

    /** While dragging, outlines the tabs the dragged row could be dropped on. */
    private void renderDropTargets(GuiGraphics g) {
        // Outlines are drawn only while a row is being dragged.
        if (grid.draggedRow() == null) return;
        CodexController.Tab[] tabs = CodexController.visibleTabs();
        DropRules.Source source = CodexController.sourceOf(controller.tab());
        for (int i = 0; i < tabButtons.size() && i < tabs.length; i++) {
            // A tab is outlined when DropRules gives an action other than NONE for this tab's
            // source, that tab's target and the current search state.
            if (DropRules.of(source, CodexController.targetOf(tabs[i]), searching())
                    != DropRules.Action.NONE) {
                PanelButton b = tabButtons.get(i);
                Palette.outline(g, b.getX() - 1, b.getY() - 1, b.getWidth() + 2, b.getHeight() + 2,
                        GridStyle.PANEL.target());
            }
        }
    }

    private void renderFooter(GuiGraphics g) {
        // An expired footer is cleared here, so later frames return at once.
        if (footer == null || Util.getMillis() > footerUntil) { footer = null; return; }
        // The footer covers the bottom LINE_H strip of the list area and is painted after the
        // grid, so it sits over the last grid row.
        int fy = listY + listH - LINE_H - 1;     // its own line at the bottom of the list area
        g.fill(listX + 1, fy, listX + listW - 1, listY + listH - 1, 0xF0102A44);
        g.drawString(font, footer, listX + 4, fy + 2, GridStyle.PANEL.warning(), false);
    }

    // ---- events ------------------------------------------------------------

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // The grid gets the wheel first; only unused scrolls reach the screen.
        if (grid.mouseScrolled(mx, my, dy)) return true;
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets get first chance at clicks, so tabs, the search box and the preset bar win over
        // the grid.
        if (super.mouseClicked(mx, my, button)) return true;   // tabs, search, preset bar
        return grid.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Drag and release go to the grid first, so a drag that started in the grid keeps control
        // wherever the mouse moves.
        if (grid.mouseDragged(mx, my, button)) return true;
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (grid.mouseReleased(mx, my, button)) return true;   // drop → controller.drop
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean keyPressed(int key, int scancode, int mods) {
        // Escape is handled before the focused search box can consume it.
        if (key == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }            // close before the search box eats it
        // Keys reach a focused search box before the screen's default handling.
        if (search != null && search.isFocused() && search.keyPressed(key, scancode, mods)) return true;
        return super.keyPressed(key, scancode, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        if (search != null && search.isFocused() && search.charTyped(c, mods)) return true;
        return super.charTyped(c, mods);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the codex is open.
        return false;
    }
}
