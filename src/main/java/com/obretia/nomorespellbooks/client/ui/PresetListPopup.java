/*
 * Shows the presets as a popup drawn over the codex: each row holds reorder arrows and a name
 * button. The popup is sized to its longest name and clamped on screen near an anchor under the
 * codex's selector. Arrows call movePreset and leave the popup open. A name calls swapPreset and
 * goes back to the codex. Swaps the controller refuses are disabled, and render shows the reason
 * as a tooltip. Clicking outside or Escape returns to the saved codex screen. A refresh updates
 * the codex first and then rebuilds this popup, because the popup draws the codex behind itself.
 */
package com.obretia.nomorespellbooks.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The Installed-tab preset selector. Rows = ▲/▼ reorder buttons + the
 * clickable name (swap-to, active marked ←); anchored under the selector.
 * Clicking outside or ESC returns to the codex, and refused swaps show their
 * reason as a tooltip on the disabled row.
 */
public class PresetListPopup extends Screen implements NmsRefreshable {
    /**
     * PAD insets the rows, each row is ROW_H tall, and the arrow buttons are ARROW pixels square.
     */
    private static final int PAD = 4, ROW_H = 16, ARROW = 12;

    private final Screen codex;
    private final CodexController controller;
    private final int anchorX;            // left-align to the selector's rect
    private final int anchorY;            // just under it

    /**
     * Popup bounds, recomputed in every init from the preset count and the screen size.
     */
    private int x, y, w, h;
    /**
     * Indices match preset indices, so render can ask swapRefusal(i) for the button under the
     * mouse.
     */
    private final List<AbstractButton> nameButtons = new ArrayList<>();

    public PresetListPopup(Screen codex, CodexController controller, int anchorX, int anchorY) {
        super(Component.translatable("label.nomorespellbooks.presets"));
        this.codex = codex;
        this.controller = controller;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    private void back() {
        if (minecraft != null) minecraft.setScreen(codex);
    }

    @Override
    public void nmsRefresh() {
        // The codex is refreshed first, so its state and the backdrop drawn in render are current
        // before this popup rebuilds.
        if (codex instanceof NmsRefreshable r) r.nmsRefresh();
        rebuildWidgets();
    }

    @Override
    protected void init() {
        var presets = CodexController.presets();
        // Starts from the empty-state text width, so a popup with no presets still fits its
        // message.
        int nameW = font.width(Component.translatable("label.nomorespellbooks.presets_empty"));
        for (var preset : presets)
            nameW = Math.max(nameW, font.width(preset.name() + "  ←") + 10);
        // E.g. three presets with nameW 80 give w = 8+28+80 = 116 and h = 8+48 = 56; no presets
        // gives h = 8+16 = 24, one row high.
        w = PAD * 2 + (presets.isEmpty() ? 0 : ARROW * 2 + 4) + nameW;
        h = PAD * 2 + Math.max(1, presets.size()) * ROW_H;
        // Keeps a 4px margin from the screen edges; when the screen is too small, Math.max wins
        // and the popup stays at 4.
        x = Math.max(4, Math.min(anchorX, width - w - 4));
        y = Math.max(4, Math.min(anchorY, height - h - 4));

        nameButtons.clear();
        for (int i = 0; i < presets.size(); i++) {
            final int index = i;
            int ry = y + PAD + i * ROW_H + 2;
            var up = PopupTheme.button(x + PAD, ry, ARROW, ARROW,
                    Component.literal("▲"), () -> controller.movePreset(index, -1));
            // The first row cannot move up and the last cannot move down; a single preset has both
            // arrows disabled.
            up.active = i > 0;
            var down = PopupTheme.button(x + PAD + ARROW + 1, ry, ARROW, ARROW,
                    Component.literal("▼"), () -> controller.movePreset(index, +1));
            down.active = i < presets.size() - 1;
            addRenderableWidget(up);
            addRenderableWidget(down);
            String label = presets.get(i).name()
                    + (i == CodexController.activePreset() ? "  ←" : "");
            var name = PopupTheme.button(x + PAD + ARROW * 2 + 4, y + PAD + i * ROW_H + 1,
                    nameW, ROW_H - 2, Component.literal(label), () -> {
                        // The swap is requested before returning to the codex.
                        controller.swapPreset(index);
                        back();
                    });
            // Rows whose swap is refused are disabled; render shows the reason on hover.
            name.active = CodexController.swapRefusal(i) == null;
            addRenderableWidget(name);
            nameButtons.add(name);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The codex is drawn with the mouse at -1,-1, so nothing behind the popup shows hover
        // effects or tooltips.
        codex.render(g, -1, -1, pt);        // backing shows the codex
        g.pose().pushPose();
        // Lifts the popup 400 units forward so it draws over the codex grid and its items.
        g.pose().translate(0, 0, 400);      // over the codex grid and its items

        PopupTheme.panel(g, x, y, w, h);
        if (nameButtons.isEmpty())
            g.drawString(font, Component.translatable("label.nomorespellbooks.presets_empty"),
                    x + PAD + 5, y + PAD + (ROW_H - font.lineHeight) / 2 + 1,
                    PopupTheme.second(), !PopupTheme.book());

        for (Renderable w : renderables) w.render(g, mx, my, pt);
        for (int i = 0; i < nameButtons.size(); i++) {
            AbstractButton b = nameButtons.get(i);
            // Hit test on the button's bounds; the refusal tooltip shows only on disabled name
            // buttons.
            boolean over = mx >= b.getX() && mx < b.getX() + b.getWidth()
                    && my >= b.getY() && my < b.getY() + b.getHeight();
            if (!b.active && over) {
                Component reason = CodexController.swapRefusal(i);
                if (reason != null) g.renderTooltip(font, reason, mx, my);
            }
        }
        g.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // A click anywhere outside the popup closes it and is consumed, so it does not reach the
        // codex.
        if (mx < x || mx >= x + w || my < y || my >= y + h) {
            back();
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void onClose() {
        // Escape goes back to the codex instead of closing to the game.
        back();     // ESC lands on the codex, not the world
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
