/*
 * Popup showing an incoming teach offer, with its teacher, spell, level, duration and expiry, plus
 * accept and decline buttons. init measures the four text lines to pick a panel width, wraps three
 * of them to that width, and stacks title, body and button row to size and center the panel.
 * Either button sends a TeachAnswer to the server and closes. tick closes the screen once
 * NmsClientData.pendingOffer is null, and onClose always clears that offer, so the popup and the
 * pending offer end together.
 */
package com.obretia.nomorespellbooks.client.ui;

import com.obretia.nomorespellbooks.bridge.IronsSpellsBridge;
import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.logic.PopupLayout;
import com.obretia.nomorespellbooks.network.NmsPayloads;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The popup shown to the <b>student</b> when a {@code TeachOffer} arrives: a
 * direct accept/decline of a specific spell-and-level by a named nearby
 * wizard. Closes itself when the offer clears — by answering either button
 * (which also notifies the server) or once the client's pending offer is gone.
 *
 * <p>The panel width fits the widest content line (see
 * {@link PopupLayout#fitWidth}); the content lines word-wrap to it.</p>
 */
public class TeachOfferScreen extends Screen {
    private static final int MIN_W = 220;
    private static final int PAD = 10;
    private static final int SCREEN_MARGIN = 20;
    private static final int TITLE_Y = 8;
    private static final int LINE_H = 14;
    private static final int BTN_H = 18;
    private static final int BOTTOM_PAD = 8;

    /**
     * Spell, level, teacher and duration are fixed at construction; only the expiry countdown is
     * read live from NmsClientData.
     */
    private final NmsPayloads.TeachOffer offer;

    private int panelX, panelY, panelW, panelH;
    private List<FormattedCharSequence> titleLines = List.of();
    private List<FormattedCharSequence> offerLines = List.of();
    private List<FormattedCharSequence> timeLines = List.of();

    public TeachOfferScreen(final NmsPayloads.TeachOffer offer) {
        super(Component.translatable("screen.nomorespellbooks.teach_offer"));
        this.offer = offer;
    }

    private String spellName() {
        // The display name, as the codex shows it; falls back to the raw spell id when the spell
        // can't be resolved or reading its name throws.
        final AbstractSpell spell = IronsSpellsBridge.spell(offer.spellId());
        if (spell == null) return offer.spellId().toString();
        try {
            return spell.getDisplayName(minecraft.player).getString();
        } catch (final Throwable t) {
            return offer.spellId().toString();
        }
    }

    private Component offerLine() {
        return Component.translatable("label.nomorespellbooks.teach_offer_line",
                offer.teacherName(), spellName(), offer.level());
    }

    private Component timeLine() {
        // Zero or negative ticks selects the teach_offer_instant line instead of a formatted
        // duration.
        return offer.ticks() > 0
                ? Component.translatable("label.nomorespellbooks.teach_offer_time",
                        CodexController.formatTicks(offer.ticks()))
                : Component.translatable("label.nomorespellbooks.teach_offer_instant");
    }

    private Component expiresLine() {
        // Remaining ticks over 20 per second, truncated and floored at 0; 250 ticks shows 12.
        return Component.translatable("label.nomorespellbooks.teach_offer_expires",
                Math.max(0, NmsClientData.pendingOfferTicks / 20));
    }

    @Override
    protected void init() {
        // The width includes the expiry line as measured now, although that line is redrawn each
        // frame and never wrapped.
        final int contentW = Math.max(Math.max(font.width(title), font.width(offerLine())),
                Math.max(font.width(timeLine()), font.width(expiresLine())));
        panelW = PopupLayout.fitWidth(contentW, PAD, MIN_W, width, SCREEN_MARGIN);
        final int textW = panelW - PAD * 2;
        titleLines = font.split(title, textW);
        offerLines = font.split(offerLine(), textW);
        timeLines = font.split(timeLine(), textW);

        // The body starts a third of a line (14 / 3 = 4 px) below the last title line.
        final int bodyTop = TITLE_Y + titleLines.size() * LINE_H + LINE_H / 3;
        // The extra line is the single unwrapped expiry line.
        final int bodyLines = offerLines.size() + timeLines.size() + 1;
        // With one line each for title, offer and time: bodyTop = 8 + 14 + 4 = 26, btnOffset = 26
        // + 3 × 14 + 2 = 70, panelH = 70 + 18 + 8 = 96.
        final int btnOffset = bodyTop + bodyLines * LINE_H + 2;
        panelH = btnOffset + BTN_H + BOTTOM_PAD;
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        // The two buttons split the inner width with an 8-pixel gap; panelW 220 gives 96 each.
        final int btnW = (panelW - PAD * 2 - 8) / 2;
        final int btnY = panelY + btnOffset;
        addRenderableWidget(PopupTheme.button(panelX + PAD, btnY, btnW, BTN_H,
                Component.translatable("button.nomorespellbooks.accept"), () -> answer(true)));
        addRenderableWidget(PopupTheme.button(panelX + panelW - PAD - btnW, btnY, btnW, BTN_H,
                Component.translatable("button.nomorespellbooks.decline"), () -> answer(false)));
    }

    private void answer(final boolean accept) {
        PacketDistributor.sendToServer(new NmsPayloads.TeachAnswer(accept));
        NmsClientData.clearOffer(); // close immediately, don't wait a round-trip
        // onClose clears the offer again and then leaves the screen.
        onClose();
    }

    @Override
    public void tick() {
        // Polled every tick, so an offer cleared elsewhere closes the popup within one tick.
        if (NmsClientData.pendingOffer == null) onClose();
    }

    @Override
    public void onClose() {
        // Closing the popup, answered or not, drops the client's pending offer.
        NmsClientData.clearOffer();
        super.onClose();
    }

    @Override
    public void render(final GuiGraphics g, final int mx, final int my, final float pt) {
        renderBackground(g, mx, my, pt);
        PopupTheme.panel(g, panelX, panelY, panelW, panelH);
        final int cx = panelX + panelW / 2;
        int y = panelY + TITLE_Y;
        for (final FormattedCharSequence line : titleLines) {
            PopupTheme.centered(g, font, line, cx, y, PopupTheme.header());
            y += LINE_H;
        }
        // The same 4-pixel gap that init put into bodyTop, so the text lines up with the computed
        // layout.
        y += LINE_H / 3;
        for (final FormattedCharSequence line : offerLines) {
            PopupTheme.centered(g, font, line, cx, y, PopupTheme.header());
            y += LINE_H;
        }
        // Duration and expiry lines use the secondary text color.
        for (final FormattedCharSequence line : timeLines) {
            PopupTheme.centered(g, font, line, cx, y, PopupTheme.second());
            y += LINE_H;
        }
        // Rebuilt every frame so the seconds count down while the popup is open.
        PopupTheme.centered(g, font, expiresLine(), cx, y, PopupTheme.second());
        // Widgets are drawn by hand after the panel so the buttons sit on top of it.
        for (final Renderable w : renderables) w.render(g, mx, my, pt);
    }

    @Override
    public boolean isPauseScreen() {
        // The popup leaves the game running, so offer ticks keep counting down.
        return false;
    }
}
