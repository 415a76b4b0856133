/*
 * Drives and draws a radial preset picker while QUICK_SWAP is held, using the static open flag.
 * tick, called each client tick from NmsClient, opens the wheel only with no screen, a live player
 * and a focused window. On key release it sends SwapPreset with the slice under the pointer to the
 * server. render, registered as a GUI layer above all others, draws one labelled box per preset
 * around the screen centre and highlights the hovered slice and the active preset. Both use
 * sliceUnderPointer, so the highlighted slice is the one sent.
 */
package com.obretia.nomorespellbooks.client;

import com.mojang.blaze3d.platform.Window;
import com.obretia.nomorespellbooks.NoMoreSpellbooks;
import com.obretia.nomorespellbooks.data.SpellPresets;
import com.obretia.nomorespellbooks.logic.PresetRules;
import com.obretia.nomorespellbooks.network.NmsPayloads;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The preset quick-swap wheel: hold the QUICK_SWAP key to open a radial of the player's presets
 * around the screen centre, release to request a swap to the highlighted one.
 */
public final class PresetWheel {
    /**
     * Distance in GUI-scaled pixels from the centre to each preset label.
     */
    private static final int RADIUS = 70;
    /**
     * Passed to PresetRules.sliceAt along with the pointer offset and the preset count.
     */
    private static final int DEAD_ZONE = 20;

    private static boolean open;

    private PresetWheel() {
    }

    public static void registerLayer(RegisterGuiLayersEvent e) {
        e.registerAboveAll(NoMoreSpellbooks.loc("preset_wheel"), PresetWheel::render);
    }

    /**
     * Called every client tick. Polls whether the key is held rather than reacting to clicks.
     */
    public static void tick(Minecraft mc) {
        // Drain queued presses; only the held state matters.
        while (NmsClient.QUICK_SWAP.consumeClick()) {
        }
        boolean held = NmsClient.QUICK_SWAP.isDown();

        if (!open) {
            // Releasing the mouse frees the cursor so the wheel can be aimed. Opening needs no
            // screen, a live player and a focused window.
            if (held && mc.screen == null && mc.player != null && mc.player.isAlive() && mc.isWindowActive()) {
                open = true;
                // Free the cursor for the wheel.
                mc.mouseHandler.releaseMouse();
            }
            return;
        }

        // A screen opening, lost focus or a missing player closes the wheel without sending a
        // swap.
        if (mc.screen != null || !mc.isWindowActive() || mc.player == null) {
            open = false; // blurred / a screen took over — drop without applying
            return;
        }
        if (!held) {
            // The slice is read before grabMouse re-captures the cursor, while the pointer is
            // still where the player released it.
            int slice = sliceUnderPointer(mc);
            open = false;
            mc.mouseHandler.grabMouse();
            // A negative slice sends nothing.
            if (slice >= 0) {
                PacketDistributor.sendToServer(new NmsPayloads.SwapPreset(slice));
            }
        }
    }

    public static boolean isOpen() {
        return open;
    }

    private static int sliceUnderPointer(Minecraft mc) {
        double[] p = pointer(mc);
        // Passes the pointer's offset from the screen centre in GUI units, plus the preset count
        // and the dead zone.
        return PresetRules.sliceAt(p[0] - mc.getWindow().getGuiScaledWidth() / 2.0,
                p[1] - mc.getWindow().getGuiScaledHeight() / 2.0, NmsClientData.PRESETS.size(), DEAD_ZONE);
    }

    private static double[] pointer(Minecraft mc) {
        Window w = mc.getWindow();
        // Mouse coordinates are in window pixels and are scaled to GUI units. For example, x 960
        // on a 1920-wide window with a GUI width of 480 gives 240.
        return new double[]{
                mc.mouseHandler.xpos() * w.getGuiScaledWidth() / w.getScreenWidth(),
                mc.mouseHandler.ypos() * w.getGuiScaledHeight() / w.getScreenHeight()};
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        if (!open) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int cx = mc.getWindow().getGuiScaledWidth() / 2;
        int cy = mc.getWindow().getGuiScaledHeight() / 2;

        List<SpellPresets.Preset> presets = NmsClientData.PRESETS;
        // With no presets only the hint is drawn and no slices appear.
        if (presets.isEmpty()) {
            Component hint = Component.translatable("label.nomorespellbooks.presets_none_saved");
            g.drawCenteredString(font, hint, cx, cy - 4, 0xFFFFFFFF);
            return;
        }

        int hovered = sliceUnderPointer(mc);
        int n = presets.size();

        // Hub: a small dot marking the centre.
        g.fill(cx - 2, cy - 2, cx + 2, cy + 2, 0xC0FFFFFF);

        for (int i = 0; i < n; i++) {
            // Angle 0 points straight up and increases clockwise. x uses sin and y subtracts cos
            // because screen y grows downward. With 4 presets, i = 1 sits at angle π/2, at (cx +
            // 70, cy).
            double angle = 2 * Math.PI * i / n;
            int lx = cx + (int) Math.round(Math.sin(angle) * RADIUS);
            int ly = cy - (int) Math.round(Math.cos(angle) * RADIUS);

            String name = presets.get(i).name();
            // The box is 10 px wider than the name and 14 px tall, centred on the label point, and
            // the four 1-px fills draw its border.
            int w = font.width(name) + 10;
            int h = 14;
            int x0 = lx - w / 2;
            int y0 = ly - h / 2;
            boolean hot = i == hovered;
            g.fill(x0, y0, x0 + w, y0 + h, hot ? 0xE0145C6E : 0xC00B1A2E);
            int border = hot ? 0xFF59E0F0 : 0xFF1C6B82;
            g.fill(x0, y0, x0 + w, y0 + 1, border);
            g.fill(x0, y0 + h - 1, x0 + w, y0 + h, border);
            g.fill(x0, y0, x0 + 1, y0 + h, border);
            g.fill(x0 + w - 1, y0, x0 + w, y0 + h, border);
            int colour = i == NmsClientData.activePreset ? 0xFF59E0F0 : 0xFFFFFFFF; // active = cyan
            g.drawCenteredString(font, name, lx, ly - 4, colour);
        }
    }
}
