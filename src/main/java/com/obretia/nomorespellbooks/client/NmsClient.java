/*
 * Client-only event hooks for the mod's two key mappings and per-tick client work. Each post-tick
 * it opens the codex on OPEN_CODEX presses, drives the preset wheel, counts down the scribing task
 * and teach-offer timers, and shows a pending offer. It also tells the open screen to refresh when
 * synced data changed. Logging out clears any pending offer.
 */
package com.obretia.nomorespellbooks.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.obretia.nomorespellbooks.Config;
import com.obretia.nomorespellbooks.NoMoreSpellbooks;
import com.obretia.nomorespellbooks.client.ui.BookCodexScreen;
import com.obretia.nomorespellbooks.client.ui.CodexScreen;
import com.obretia.nomorespellbooks.client.ui.NmsRefreshable;
import com.obretia.nomorespellbooks.client.ui.TeachOfferScreen;
import com.obretia.nomorespellbooks.network.NmsPayloads;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

@EventBusSubscriber(modid = NoMoreSpellbooks.MODID, value = Dist.CLIENT)
public final class NmsClient {
    private NmsClient() {
    }

    // Default to unbound.
    public static final KeyMapping OPEN_CODEX = new KeyMapping("key.nomorespellbooks.open_codex",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, -1,
            "key.categories.nomorespellbooks");

    public static final KeyMapping QUICK_SWAP = new KeyMapping("key.nomorespellbooks.quick_swap",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, -1,
            "key.categories.nomorespellbooks");

    public static void registerKeys(RegisterKeyMappingsEvent e) {
        e.register(OPEN_CODEX);
        e.register(QUICK_SWAP);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // With no player nothing below runs, so the task and offer timers pause as well.
        if (mc.player == null) {
            return;
        }
        // The loop drains every queued press. Several presses in one tick each set a new codex
        // screen, and the last one stays.
        while (OPEN_CODEX.consumeClick()) {
            mc.setScreen(openCodex());
        }
        PresetWheel.tick(mc);
        NmsClientData.tickTask();
        NmsClientData.tickOffer();
        // A pending server offer opens the consent screen once no other screen is open.
        NmsPayloads.TeachOffer offer = NmsClientData.pendingOffer;
        // Checked every tick, so after another screen closes the offer screen reappears on the
        // next tick while the offer is still pending and not expired.
        if (offer != null && mc.screen == null && !mc.player.isDeadOrDying()) {
            mc.setScreen(new TeachOfferScreen(offer));
        }
        // The flag is cleared before the refresh, so a change arriving later is caught on a later
        // tick. Screens that don't implement NmsRefreshable just lose the signal.
        if (NmsClientData.dirty) {
            NmsClientData.dirty = false;
            if (mc.screen instanceof NmsRefreshable r) {
                r.nmsRefresh();
            }
        }
    }

    /** Parchment or book per the {@code uiStyle} config. */
    private static Screen openCodex() {
        // Any uiStyle other than 1 gives CodexScreen.
        return Config.uiStyle() == 1 ? new BookCodexScreen() : new CodexScreen();
    }

    /** Don't leak a pending teach offer into the next session. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut e) {
        NmsClientData.clearOffer();
    }
}
