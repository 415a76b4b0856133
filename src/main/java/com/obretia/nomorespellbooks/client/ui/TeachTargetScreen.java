/*
 * Lists other players within NmsClientData.teachRange as buttons, five per page. Choosing one
 * sends a TeachRequest with the given spell id and level and returns to the parent screen. init
 * re-reads nearby players, clamps the page, sizes the panel to the widest name, then builds the
 * name buttons, an optional pager row and a back button. A page turn calls rebuildWidgets, so the
 * whole list is gathered again. render only adds the title, the empty message and the page label
 * around those widgets.
 */
package com.obretia.nomorespellbooks.client.ui;

import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.logic.PopupLayout;
import com.obretia.nomorespellbooks.logic.TeachRules;
import com.obretia.nomorespellbooks.network.NmsPayloads;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Picks which nearby player to offer a spell to. Spell and level are given
 * by the caller; this only adds the student.
 */
public class TeachTargetScreen extends Screen {
    private static final int MIN_W = 200;
    private static final int PAD = 10;
    private static final int SCREEN_MARGIN = 20;
    private static final int LIST_TOP = 24;
    private static final int ROW_H = 22;
    private static final int BTN_H = 18;
    private static final int BOTTOM_PAD = 8;
    private static final int PER_PAGE = 5;

    private final ResourceLocation spellId;
    private final int level;
    private final Screen parent;
    private int page = 0;

    private int listedTargets = 0; // set in init; drives render & paging chrome
    private int panelX, panelY, panelW, panelH;

    public TeachTargetScreen(final ResourceLocation spellId, final int level, final Screen parent) {
        super(Component.translatable("screen.nomorespellbooks.teach_target"));
        this.spellId = spellId;
        this.level = level;
        this.parent = parent;
    }

    private List<Player> nearby() {
        final List<Player> out = new ArrayList<>();
        final Minecraft mc = minecraft;
        // Empty when the client, level or local player is missing, which also shows the no-targets
        // line.
        if (mc == null || mc.level == null || mc.player == null) return out;
        final int range = NmsClientData.teachRange;
        for (final Player p : mc.level.players()) {
            if (p == mc.player) continue;
            // Skips the local player and keeps those whose squared distance TeachRules.inRange
            // accepts for the current range.
            if (TeachRules.inRange(p.distanceToSqr(mc.player), range)) out.add(p);
        }
        return out;
    }

    private boolean paged() {
        // Paging chrome appears only with more than one page, i.e. six or more targets.
        return PopupLayout.pageCount(listedTargets, PER_PAGE) > 1;
    }

    @Override
    protected void init() {
        final List<Player> targets = nearby();
        listedTargets = targets.size();
        // Re-clamped because the player count may have dropped since the page was chosen, e.g.
        // page 2 with only 4 players left.
        page = PopupLayout.clampPage(page, listedTargets, PER_PAGE);
        final int pages = PopupLayout.pageCount(listedTargets, PER_PAGE);

        // Width from the list content — the widest player name, the
        // localized empty line and the title — so no text is clipped.
        int contentW = Math.max(font.width(title),
                font.width(Component.translatable("label.nomorespellbooks.teach_no_targets")));
        for (final Player p : targets) {
            // Each name is measured with 8 extra pixels over its text width.
            contentW = Math.max(contentW, font.width(p.getName()) + 8);
        }
        panelW = PopupLayout.fitWidth(contentW, PAD, MIN_W, width, SCREEN_MARGIN);
        // A paged list always reserves five rows so the pager stays in place; an unpaged list
        // reserves one per player, and at least one for the empty message.
        final int rows = paged() ? PER_PAGE : Math.max(1, listedTargets);
        // 3 players give 24 + 66 + 0 + 2 + 18 + 8 = 118; 7 players give 24 + 110 + 22 + 2 + 18 + 8
        // = 184.
        panelH = LIST_TOP + rows * ROW_H + (paged() ? ROW_H : 0) + 2 + BTN_H + BOTTOM_PAD;
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        final int btnX = panelX + PAD;
        final int btnW = panelW - PAD * 2;

        int y = panelY + LIST_TOP;
        final int start = PopupLayout.pageStart(page, PER_PAGE);
        final int end = PopupLayout.pageEnd(page, listedTargets, PER_PAGE);
        // Only the current page's slice gets buttons; start and end come from the clamped page.
        for (final Player target : targets.subList(start, end)) {
            // The request names the student by UUID, taken when the button is built.
            final UUID id = target.getUUID();
            addRenderableWidget(PopupTheme.button(btnX, y, btnW, BTN_H,
                    Component.literal(target.getName().getString()),
                    () -> {
                        PacketDistributor.sendToServer(
                                new NmsPayloads.TeachRequest(id, spellId, level));
                        // Returns straight after sending, without waiting for any server reply.
                        back();
                    }));
            y += ROW_H;
        }

        // Restart below all reserved rows, so a short last page keeps the pager and back button in
        // the same place.
        y = panelY + LIST_TOP + rows * ROW_H;
        if (paged()) {
            final AbstractButton prev = PopupTheme.button(btnX, y, 18, 18, Component.literal("<"),
                    () -> turnPage(-1));
            // Arrows are disabled at the first and last pages, so turnPage never moves outside the
            // range on its own.
            prev.active = page > 0;
            addRenderableWidget(prev);
            final AbstractButton next = PopupTheme.button(btnX + btnW - 18, y, 18, 18,
                    Component.literal(">"), () -> turnPage(1));
            next.active = page < pages - 1;
            addRenderableWidget(next);
            y += ROW_H;
        }
        addRenderableWidget(PopupTheme.button(btnX, y + 2, btnW, BTN_H,
                CommonComponents.GUI_BACK, this::back));
    }

    /**
     * rebuildWidgets runs init again, which clamps the new page and re-reads nearby players.
     */
    private void turnPage(final int delta) {
        page += delta;
        rebuildWidgets();
    }

    private void back() {
        // Returns to the caller's screen; parent may be null, which closes the GUI.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public void render(final GuiGraphics g, final int mx, final int my, final float pt) {
        renderBackground(g, mx, my, pt);
        PopupTheme.panel(g, panelX, panelY, panelW, panelH);
        final int cx = panelX + panelW / 2;
        PopupTheme.centered(g, font, title, cx, panelY + 8, PopupTheme.header());
        if (listedTargets == 0) {
            PopupTheme.centered(g, font, Component.translatable("label.nomorespellbooks.teach_no_targets"),
                    cx, panelY + LIST_TOP + (BTN_H - font.lineHeight) / 2 + 1, PopupTheme.second());
        }
        if (paged()) {
            // The page label sits between the arrows in the pager row, shown 1-based.
            final int pagerY = panelY + LIST_TOP + PER_PAGE * ROW_H;
            final String label = (page + 1) + " / " + PopupLayout.pageCount(listedTargets, PER_PAGE);
            PopupTheme.centered(g, font, Component.literal(label), cx,
                    pagerY + (BTN_H - font.lineHeight) / 2 + 1, PopupTheme.second());
        }
        for (final Renderable w : renderables) w.render(g, mx, my, pt);
    }

    @Override
    public void onClose() {
        // Closing goes back to the parent instead of leaving the GUI entirely.
        back();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while a target is picked, so players may move in or out of range.
        return false;
    }
}
