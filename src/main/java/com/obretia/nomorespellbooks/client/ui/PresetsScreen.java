/*
 * Shows the saved spell presets in a centred panel. Each row has the preset's name, up to ten
 * spell icons and overwrite, rename and delete buttons, and below the rows sit a name box and
 * save-new and back buttons. init reads CodexController.presets(), lays out every widget and
 * stores the panel bounds in x, y, w and h; render reuses those bounds and redraws the names and
 * icons from the current list on every frame. All edits go through the controller. nmsRefresh
 * refreshes the parent codex and then rebuilds the widgets, and closing always returns to the
 * codex screen.
 */
package com.obretia.nomorespellbooks.client.ui;

import com.obretia.nomorespellbooks.bridge.IronsSpellsBridge;
import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.data.InstalledEntry;
import com.obretia.nomorespellbooks.data.SpellPresets;
import com.obretia.nomorespellbooks.logic.PresetRules;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/**
 * Lists the saved, named spell loadouts and lets the player save, overwrite, rename and delete them.
 */
public class PresetsScreen extends Screen implements NmsRefreshable {

    private static final int PAD = 10;
    private static final int ROW_H = 20;
    private static final int ICON = 12;
    /**
     * Icons drawn per row before the rest are summarised as "+N".
     */
    private static final int MAX_ICONS = 10;
    private static final int BTN_H = 16;

    /**
     * Screen restored by back(), Escape and onClose.
     */
    private final Screen codex;
    private final CodexController controller;

    private int x;
    private int y;
    private int w;
    private int h;
    private EditBox nameBox;
    /**
     * Typed text kept across rebuildWidgets, because each init creates a new EditBox; null means
     * the box falls back to the default name.
     */
    private String nameValue;
    /**
     * Row whose delete button shows the confirm label, or -1 for none, so deleting takes two
     * clicks on the same row.
     */
    private int armedDelete = -1;

    public PresetsScreen(Screen codex, CodexController controller) {
        super(Component.translatable("label.nomorespellbooks.presets"));
        this.codex = codex;
        this.controller = controller;
    }

    private void back() {
        if (minecraft != null) minecraft.setScreen(codex);
    }

    @Override
    public void nmsRefresh() {
        if (codex instanceof NmsRefreshable r) r.nmsRefresh();
        // Disarms any pending delete, since a refresh can shift row indices.
        armedDelete = -1;
        rebuildWidgets();
    }

    private String typedName() {
        // Empty when init has not yet built the box, otherwise the text without surrounding
        // spaces.
        return nameBox == null ? "" : nameBox.getValue().trim();
    }

    @Override
    protected void init() {
        List<SpellPresets.Preset> presets = CodexController.presets();
        // Busy while the session is locked or a swap task runs; this disables every row button and
        // save-new.
        boolean busy = CodexController.locked() || (NmsClientData.task != null && NmsClientData.task.isSwap());
        boolean hasLoadout = !NmsClientData.INSTALLED.isEmpty();

        // Reserves room for the three row buttons, measuring delete by its wider confirm label; 4
        // * 12 + 8 adds 56 px for label padding and gaps.
        int buttonsW = width("label.nomorespellbooks.preset_overwrite")
                + width("label.nomorespellbooks.preset_rename")
                + width("label.nomorespellbooks.preset_delete_confirm") + 4 * 12 + 8;
        int nameW = 80;
        // Name column is at least 80 px, or the widest name plus 6.
        for (SpellPresets.Preset p : presets) nameW = Math.max(nameW, font.width(p.name()) + 6);
        // Each icon takes 13 px (12 plus a 1 px gap), so with nameW 80 and buttonsW 150 the width
        // is 20 + 80 + 130 + 6 + 150 = 386, capped at screen width minus 20.
        w = Math.min(width - 20, PAD * 2 + nameW + 13 * MAX_ICONS + 6 + buttonsW);
        // At least one row is reserved so the empty message has room; three presets give 20 + 14 +
        // 60 + 8 + 16 + 8 + 16 = 142.
        h = PAD * 2 + 14 + Math.max(1, presets.size()) * ROW_H + 8 + BTN_H + 8 + BTN_H;
        x = (width - w) / 2;
        y = Math.max(4, (height - h) / 2);

        int by = y + PAD + 14;
        for (int i = 0; i < presets.size(); i++) {
            int index = i;
            // Buttons are placed right to left from the right padding, so bx is moved left before
            // each one is placed.
            int bx = x + w - PAD;
            // Centres a 16 px button in a 20 px row by offsetting it 2 px.
            int rowY = by + i * ROW_H + (ROW_H - BTN_H) / 2;
            Component delLabel = (armedDelete == i)
                    ? Component.translatable("label.nomorespellbooks.preset_delete_confirm")
                    : Component.translatable("label.nomorespellbooks.preset_delete");
            bx -= font.width(delLabel) + 12;
            AbstractButton del = PopupTheme.button(bx, rowY, font.width(delLabel) + 12, BTN_H, delLabel, () -> {
                // A second click on the armed row deletes it. A first click, or a click on another
                // row, arms that row and rebuilds so its label switches to the confirm text.
                if (armedDelete == index) {
                    controller.deletePreset(index);
                    armedDelete = -1;
                } else {
                    armedDelete = index;
                    rebuildWidgets();
                }
            });
            del.active = !busy;
            addRenderableWidget(del);
            Component ren = Component.translatable("label.nomorespellbooks.preset_rename");
            bx -= font.width(ren) + 12 + 4;
            AbstractButton rename = PopupTheme.button(bx, rowY, font.width(ren) + 12, BTN_H, ren,
                    () -> controller.renamePreset(index, typedName()));
            rename.active = !busy;
            addRenderableWidget(rename);
            Component over = Component.translatable("label.nomorespellbooks.preset_overwrite");
            bx -= font.width(over) + 12 + 4;
            AbstractButton overwrite = PopupTheme.button(bx, rowY, font.width(over) + 12, BTN_H, over,
                    () -> controller.savePreset(index, presets.get(index).name()));
            // Overwriting needs a non-empty installed loadout as well as not being busy.
            overwrite.active = !busy && hasLoadout;
            addRenderableWidget(overwrite);
        }

        // Sits 8 px above the bottom button row; render uses the same formula to draw the strip
        // behind the box.
        int boxY = y + h - PAD - BTN_H - 8 - 16;
        nameBox = new EditBox(font, x + PAD + 1, boxY + 3, w - PAD * 2 - 2, 12,
                Component.translatable("label.nomorespellbooks.preset_name"));
        nameBox.setMaxLength(PresetRules.MAX_NAME);
        nameBox.setBordered(false);
        nameBox.setTextColor(PopupTheme.header());
        // Restores the text typed before a rebuild, otherwise proposes a default name from the
        // preset count.
        nameBox.setValue(nameValue != null ? nameValue : PresetRules.defaultName(presets.size()));
        // Keeps nameValue in step with every edit, so the text survives the next rebuild.
        nameBox.setResponder(v -> nameValue = v);
        addRenderableWidget(nameBox);

        int bottomY = y + h - PAD - BTN_H;
        Component save = Component.translatable("label.nomorespellbooks.preset_save_new");
        AbstractButton saveNew = PopupTheme.button(x + PAD, bottomY, font.width(save) + 16, BTN_H, save, () -> {
            controller.savePreset(-1, typedName());
            // Cleared so the next rebuild proposes a fresh default name.
            nameValue = null;
        });
        // New presets are capped at 8.
        saveNew.active = !busy && hasLoadout && presets.size() < PresetRules.MAX_PRESETS;
        addRenderableWidget(saveNew);
        Component backLabel = CommonComponents.GUI_BACK;
        addRenderableWidget(PopupTheme.button(x + w - PAD - font.width(backLabel) - 16, bottomY,
                font.width(backLabel) + 16, BTN_H, backLabel, this::back));
    }

    private int width(String key) {
        return font.width(Component.translatable(key));
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        PopupTheme.panel(g, x, y, w, h);
        PopupTheme.centered(g, font, title, x + w / 2, y + 8, PopupTheme.header());
        // Text shadow is off in the book theme.
        boolean shadow = !PopupTheme.book();

        List<SpellPresets.Preset> presets = CodexController.presets();
        int by = y + PAD + 14;
        if (presets.isEmpty()) {
            g.drawString(font, Component.translatable("label.nomorespellbooks.presets_empty"), x + PAD, by + (ROW_H - font.lineHeight) / 2 + 1,
                    PopupTheme.second(), shadow);
        }
        for (int i = 0; i < presets.size(); i++) {
            SpellPresets.Preset p = presets.get(i);
            int rowY = by + i * ROW_H;
            // The active preset's name uses the header colour; the others use the secondary
            // colour.
            int colour = (i == CodexController.activePreset()) ? PopupTheme.header() : PopupTheme.second();
            g.drawString(font, p.name(), x + PAD, rowY + (ROW_H - font.lineHeight) / 2 + 1, colour, shadow);

            int ix = x + PAD + font.width(p.name()) + 6;
            int shown = 0;
            for (InstalledEntry e : p.entries()) {
                // After ten icons the rest are counted; for example, 13 entries draw ten icons and
                // then "+3".
                if (shown == MAX_ICONS) {
                    g.drawString(font, "+" + (p.entries().size() - MAX_ICONS), ix, rowY + 6, PopupTheme.second(), shadow);
                    break;
                }
                AbstractSpell spell = IronsSpellsBridge.spell(e.spellId());
                // Any failure while fetching or drawing an icon is swallowed, and ix still
                // advances, so a bad spell leaves a blank slot instead of breaking the frame.
                try {
                    ResourceLocation icon = (spell == null) ? null : spell.getSpellIconResource();
                    if (icon != null) {
                        g.blit(icon, ix, rowY + (ROW_H - ICON) / 2, 0.0F, 0.0F, ICON, ICON, ICON, ICON);
                    }
                } catch (Throwable ignored) {
                }
                ix += ICON + 1;
                shown++;
            }
        }

        int boxY = y + h - PAD - BTN_H - 8 - 16;
        // The box is borderless, so this strip is its visible background, with the colour chosen
        // by theme.
        g.fill(x + PAD - 1, boxY, x + w - PAD + 1, boxY + 16, PopupTheme.book() ? 0x22000000 : 0xF0102A44);
        // Widgets are drawn by hand after the panel so they appear on top of it.
        for (Renderable widget : this.renderables) widget.render(g, mx, my, pt);
    }

    @Override
    public boolean keyPressed(int key, int scancode, int mods) {
        // Escape always returns to the codex, even while the name box has focus.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        // A focused name box gets the first chance at a key before the default screen handling.
        if (nameBox != null && nameBox.isFocused() && nameBox.keyPressed(key, scancode, mods)) return true;
        return super.keyPressed(key, scancode, mods);
    }

    @Override
    public void onClose() {
        back();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
