/*
 * Detail popup for one codex row, identified by tab and rowKey. The row is looked up again in
 * controller.rows() whenever it is needed, so the popup goes back to the codex once that row
 * disappears or the tab changes. init builds the info lines, picks either a cancel button (while a
 * task runs) or the tab's action buttons, adds minus and plus level buttons, and sizes the panel
 * to fit. render draws the icon, name, info and level text from fields that init computed. Level
 * changes go through changeLevel, which calls the controller and then rebuilds the rows and
 * widgets.
 */
package com.obretia.nomorespellbooks.client.ui;

import com.obretia.nomorespellbooks.bridge.IronsSpellsBridge;
import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.data.SpellTask;
import com.obretia.nomorespellbooks.logic.InstallRules;
import com.obretia.nomorespellbooks.logic.PopupLayout;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** Detail popup for one spell row, with its tooltip, level controls and the actions of its tab. */
public class SpellDetailScreen extends Screen implements NmsRefreshable {

    /**
     * Inner padding, minimum panel width and screen margin, passed to PopupLayout.fitWidth.
     */
    private static final int PAD = 10;
    private static final int MIN_W = 200;
    private static final int MARGIN = 20;
    private static final int BTN_H = 18;
    /**
     * SMALL is the size of the square minus and plus buttons; LINE is the height of each info
     * line.
     */
    private static final int SMALL = 14;
    private static final int LINE = 10;

    private final Screen codex;
    private final CodexController controller;
    private final CodexController.Tab tab;
    /**
     * Matched against SpellGrid.key(row, tab) to find the row again after any rebuild.
     */
    private final String rowKey;

    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    /**
     * Rebuilt on every init and read by render.
     */
    private final List<Component> info = new ArrayList<>();
    /**
     * Set to -1 when no level row is shown; render checks this before drawing the level text.
     */
    private int levelRowY = -1;
    /**
     * Copies of the level and cap at layout time, so render can draw the level text without
     * recomputing it.
     */
    private int levelShown;
    private int levelHi;

    public SpellDetailScreen(Screen codex, CodexController controller, CodexController.Tab tab, String rowKey) {
        // The title is empty because render draws the spell name itself.
        super(Component.empty());
        this.codex = codex;
        this.controller = controller;
        this.tab = tab;
        this.rowKey = rowKey;
    }

    @Nullable
    private CodexController.Row row() {
        for (CodexController.Row r : controller.rows()) {
            if (SpellGrid.key(r, tab).equals(rowKey)) return r;
        }
        return null;
    }

    private Player player() {
        return minecraft != null ? minecraft.player : null;
    }

    private void back() {
        if (minecraft != null) minecraft.setScreen(codex);
    }

    /** Refreshes the codex too; stays open while the spell is still on the same tab, otherwise returns to the codex. */
    @Override
    public void nmsRefresh() {
        if (codex instanceof NmsRefreshable r) r.nmsRefresh();
        if (controller.tab() == tab && row() != null) rebuildWidgets();
        else back();
    }

    private void refreshLocal() {
        // Rebuilds the controller's rows for the current player, then closes if this row is gone
        // or re-lays out the screen if it is still there.
        controller.rebuildRows("", player());
        if (row() == null) back();
        else rebuildWidgets();
    }

    @Override
    protected void init() {
        CodexController.Row row = row();
        // A missing row or a changed tab sends the player back, and the layout is skipped
        // entirely.
        if (row == null || controller.tab() != tab) {
            back();
            return;
        }
        boolean locked = CodexController.locked();
        boolean busy = CodexController.busy();
        SpellTask task = CodexController.taskFor(row, tab);
        ResourceLocation id = row.id();
        // The lower level bound is never below 1.
        int lo = Math.max(1, row.min());
        int hi = InstallRules.effectiveCap(row.max(), row.cap());
        int level = row.level();

        // Cleared first because init runs again on every rebuild.
        info.clear();
        if (tab == CodexController.Tab.LEARN) {
            info.add(Component.literal("Scroll Lv " + row.level()).withStyle(ChatFormatting.GRAY));
            // Learn time is listed only when it is positive.
            if (row.ticks() > 0) {
                info.add(Component.literal("Learn time: " + CodexController.formatTicks(row.ticks())));
            }
            if (row.locked()) {
                info.add(IronsSpellsBridge.lockedMessage(row.spell()).copy().withStyle(ChatFormatting.RED));
            }
        }
        // The tooltip level is clamped to at least 1.
        info.addAll(IronsSpellsBridge.spellTooltip(row.spell(), Math.max(1, level), player()));
        // Slot cost is shown only when slots are enabled, and only on the installed and learned
        // tabs.
        if (CodexController.slotsEnabled()
                && (tab == CodexController.Tab.INSTALLED || tab == CodexController.Tab.LEARNED)) {
            info.add(Component.translatable("label.nomorespellbooks.slot_cost", CodexController.costOf(id, level)));
        }
        if (task != null) {
            info.add(Component.literal(CodexController.formatTicks(task.ticksLeft()) + " left").withStyle(ChatFormatting.AQUA));
        }
        if (locked) {
            info.add(Component.translatable("message.nomorespellbooks.teach_session_locked").withStyle(ChatFormatting.RED));
        }

        List<AbstractButton> actions = new ArrayList<>();
        // A running task replaces all tab actions with a cancel button that is always enabled.
        if (task != null) {
            actions.add(button(CommonComponents.GUI_CANCEL, true, () -> {
                controller.cancelTask();
                back();
            }));
        } else {
            switch (tab) {
                case INSTALLED -> actions.add(button(Component.literal("Remove"), !locked, () -> {
                    controller.uninstall(id);
                    back();
                }));
                case LEARNED -> {
                    String install = row.ticks() > 0
                            ? "Install " + CodexController.formatTicks(row.ticks())
                            : "Install";
                    actions.add(button(Component.literal(install),
                            !locked && !busy && CodexController.fitsInstall(id, level), () -> {
                                controller.install(id, level);
                                back();
                            }));
                    // Unlearn is offered only when NmsClientData.unlearnEnabled is set.
                    if (NmsClientData.unlearnEnabled) {
                        actions.add(button(Component.literal("Unlearn"), !locked, () -> {
                            controller.unlearn(id);
                            back();
                        }));
                    }
                }
                case LEARN -> actions.add(button(Component.literal("Learn"),
                        !locked && !busy && !row.locked(), () -> {
                            controller.learn(row.inventorySlot(), id, row.level());
                            back();
                        }));
                case TEACH -> actions.add(button(Component.literal("Teach"), !locked && !busy, () -> {
                    // Opens the target picker with the codex as its return screen, instead of
                    // going back.
                    if (minecraft != null) minecraft.setScreen(new TeachTargetScreen(id, level, codex));
                }));
                default -> {
                }
            }
        }
        // Back is always the last button and always enabled.
        actions.add(button(CommonComponents.GUI_BACK, true, this::back));

        // The level row is hidden on the learn tab and while a task runs.
        boolean hasLevel = tab != CodexController.Tab.LEARN && task == null;
        String levelText = "Lv " + level + " / " + hi;
        // Adds 20 px for the 16 px icon and its gap, matching the centring in render.
        int contentW = font.width(row.name()) + 20;
        for (Component c : info) contentW = Math.max(contentW, font.width(c));
        // 40 px covers the two 14 px buttons and their two 6 px gaps around the level text.
        if (hasLevel) contentW = Math.max(contentW, 40 + font.width(levelText));
        int buttonsW = 0;
        // Each button counts its width plus a 4 px gap; the trailing gap is removed when the row
        // is centred.
        for (AbstractButton b : actions) buttonsW += b.getWidth() + 4;
        contentW = Math.max(contentW, buttonsW);
        panelW = PopupLayout.fitWidth(contentW, PAD, MIN_W, width, MARGIN);
        // With five info lines and a level row: 10 + 16 + 50 + 6 + 20 + 18 + 10 = 130 px.
        panelH = PAD + 16 + info.size() * LINE + 6 + (hasLevel ? SMALL + 6 : 0) + BTN_H + PAD;
        panelX = (width - panelW) / 2;
        panelY = Math.max(4, (height - panelH) / 2);

        int y = panelY + PAD + 16 + info.size() * LINE + 6;
        levelRowY = -1;
        if (hasLevel) {
            levelRowY = y;
            levelShown = level;
            levelHi = hi;
            int cx = panelX + panelW / 2;
            int textW = font.width(levelText);
            // Minus is allowed only above the lower bound while the session is unlocked.
            boolean canMinus = !locked && level > lo;
            // Plus needs a level below the cap. On the installed tab the increase must fit as a
            // level change; on the learned tab the next level must fit as an install. The teach
            // tab checks only the cap.
            boolean canPlus = !locked && level < hi
                    && (tab != CodexController.Tab.INSTALLED || CodexController.fitsLevelChange(id, level, level + 1))
                    && (tab != CodexController.Tab.LEARNED || CodexController.fitsInstall(id, level + 1));
            AbstractButton minus = PopupTheme.button(cx - textW / 2 - 6 - SMALL, y, SMALL, SMALL, Component.literal("-"),
                    () -> changeLevel(row, level - 1));
            minus.active = canMinus;
            AbstractButton plus = PopupTheme.button(cx + textW / 2 + 6, y, SMALL, SMALL, Component.literal("+"),
                    () -> changeLevel(row, level + 1));
            plus.active = canPlus;
            addRenderableWidget(minus);
            addRenderableWidget(plus);
            y += SMALL + 6;
        }
        // Centres the button row without its trailing gap; for buttons 50 and 40 wide, buttonsW is
        // 98, so in a 200 px panel bx = panelX + (200 - 94) / 2 = panelX + 53.
        int bx = panelX + (panelW - (buttonsW - 4)) / 2;
        for (AbstractButton b : actions) {
            b.setPosition(bx, y);
            addRenderableWidget(b);
            bx += b.getWidth() + 4;
        }
    }

    private AbstractButton button(Component label, boolean enabled, Runnable action) {
        // Created at 0,0 and positioned later by init, once the row width is known.
        AbstractButton b = PopupTheme.button(0, 0, font.width(label) + 16, BTN_H, label, action);
        b.active = enabled;
        return b;
    }

    /** Applies the new level for the current tab, then rebuilds the rows and this screen's widgets. */
    private void changeLevel(CodexController.Row row, int level) {
        switch (tab) {
            case INSTALLED -> controller.setLevel(row.id(), level);
            case LEARNED -> controller.setChosenLevel(row.id(), level);
            case TEACH -> controller.setTeachLevel(row.id(), level);
            // Other tabs change nothing, but the rows and widgets are still rebuilt.
            default -> {
            }
        }
        refreshLocal();
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        CodexController.Row row = row();
        // When the row has vanished, only the background is drawn until the screen switches.
        if (row == null) return;
        PopupTheme.panel(g, panelX, panelY, panelW, panelH);
        boolean shadow = !PopupTheme.book();
        int nameW = font.width(row.name()) + 20;
        int nx = panelX + (panelW - nameW) / 2;
        // Icon failures are ignored so that the name and info still render.
        try {
            ResourceLocation icon = row.spell().getSpellIconResource();
            if (icon != null) {
                g.blit(icon, nx, panelY + PAD - 4, 0.0F, 0.0F, 16, 16, 16, 16);
            }
        } catch (Throwable ignored) {
        }
        g.drawString(font, row.name(), nx + 20, panelY + PAD, PopupTheme.header(), shadow);

        int y = panelY + PAD + 16;
        for (Component c : info) {
            g.drawString(font, c, panelX + PAD, y, PopupTheme.second(), shadow);
            y += LINE;
        }
        // The level text is centred between the minus and plus buttons.
        if (levelRowY >= 0) {
            PopupTheme.centered(g, font, Component.literal("Lv " + levelShown + " / " + levelHi),
                    panelX + panelW / 2, levelRowY + (SMALL - font.lineHeight) / 2 + 1, PopupTheme.header());
        }
        // Widgets are drawn after the panel so they sit on top of it.
        for (Renderable w : this.renderables) w.render(g, mx, my, pt);
    }

    @Override
    public void onClose() {
        // Closing returns to the codex rather than leaving the menus.
        back();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
