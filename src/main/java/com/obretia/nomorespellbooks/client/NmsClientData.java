/*
 * Holds the client's copy of server-synced state: learned levels, installed loadout, presets,
 * chosen levels, settings, the scribing task and a pending teach offer. Each payload handler
 * defers its writes to the main thread through enqueueWork and then raises dirty. NmsClient's tick
 * clears dirty and refreshes an open NmsRefreshable screen. Between syncs, tickTask and tickOffer
 * run once per client tick and count the task and offer timers down locally. The settings fields
 * hold defaults until the first settings sync arrives.
 */
package com.obretia.nomorespellbooks.client;

import com.obretia.nomorespellbooks.data.InstalledEntry;
import com.obretia.nomorespellbooks.data.SpellCosts;
import com.obretia.nomorespellbooks.data.SpellPresets;
import com.obretia.nomorespellbooks.data.SpellTask;
import com.obretia.nomorespellbooks.data.SpellTimes;
import com.obretia.nomorespellbooks.data.TeachOffers;
import com.obretia.nomorespellbooks.logic.PresetRules;
import com.obretia.nomorespellbooks.network.NmsPayloads;

import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side cache of server-synced NMS state + small payload client handlers, kept out of
 * {@link NmsPayloads}.
 */
public final class NmsClientData {
    private NmsClientData() {
    }

    /**
     * Replaced in place by onSyncLearned (clear, then putAll), so spells missing from a payload
     * drop out.
     */
    public static final Map<ResourceLocation, Integer> LEARNED = new HashMap<>();

    // ---- Installed loadout synced from server ----
    public static volatile List<InstalledEntry> INSTALLED = List.of();

    // ---- Settings synced from server ----
    public static volatile boolean learnTakesTime = false;
    public static volatile int learnBaseTicks = 400;
    public static volatile int learnTicksPerLevel = 200;
    public static volatile boolean installTakesTime = false;
    public static volatile int installTicks = 100;
    public static volatile boolean teachLocksCodex = true;
    public static volatile boolean slotsEnabled = false;
    public static volatile boolean unlearnEnabled = true;
    public static volatile boolean presetSwapTakesTime = true;
    public static volatile SpellCosts costs = SpellCosts.EMPTY;
    /**
     * Filled the same way as LEARNED, by clear then putAll in onSyncChosen.
     */
    public static final Map<ResourceLocation, Integer> CHOSEN = new HashMap<>();
    public static volatile boolean teachEnabled = true;
    public static volatile int teachRange = 8;
    public static volatile SpellTimes times = SpellTimes.EMPTY;

    // ---- Our scribing task, to drive the progress ring ----
    @Nullable
    public static volatile SpellTask task = null;

    // ---- A teach offer waiting for the player's response ----
    @Nullable
    public static volatile NmsPayloads.TeachOffer pendingOffer = null;
    public static volatile int pendingOfferTicks = 0;

    /** Set when synced data changes so open screens can refresh. */
    public static volatile boolean dirty = false;

    // ---- Payload handlers ----

    public static void onSyncLearned(NmsPayloads.SyncLearned p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            LEARNED.clear();
            LEARNED.putAll(p.levels());
            dirty = true;
        });
    }

    public static void onSyncInstalled(NmsPayloads.SyncInstalled p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Stored as an immutable copy, so the cached list can't change through the payload's
            // list.
            INSTALLED = List.copyOf(p.entries());
            dirty = true;
            // Rebuild Iron's client-side spell selection so Iron's HUD matches the installed set;
            // after a preset swap, re-pick a selection derived from the previous index.
            try {
                // The index is read before updateSpellSelectionManager rebuilds the selection, so
                // it reflects the selection from the old loadout.
                int previous = p.presetSwap()
                        ? ClientMagicData.getSpellSelectionManager().getGlobalSelectionIndex() : -1;
                ClientMagicData.updateSpellSelectionManager();
                if (p.presetSwap()) {
                    SpellSelectionManager manager = ClientMagicData.getSpellSelectionManager();
                    int size = manager.getAllSpells().size();
                    // An empty loadout skips the re-pick, so the selection helper is never given a
                    // size of 0.
                    if (size > 0) {
                        manager.makeSelection(PresetRules.selectionAfterSwap(previous, size));
                    }
                }
            } catch (Throwable ignored) {
                // Iron's client magic data not available yet.
            }
        });
    }

    // ---- Presets + chosen levels ----
    public static volatile List<SpellPresets.Preset> PRESETS = List.of();
    /**
     * Stays -1 until the first presets sync. PresetWheel compares it with slice indexes 0..n-1, so
     * -1 marks no preset as active.
     */
    public static volatile int activePreset = -1;

    public static void onSyncPresets(NmsPayloads.SyncPresets p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            PRESETS = List.copyOf(p.presets());
            activePreset = p.active();
            dirty = true;
        });
    }

    public static void onSyncChosen(NmsPayloads.SyncChosenLevels p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            CHOSEN.clear();
            CHOSEN.putAll(p.levels());
            dirty = true;
        });
    }

    public static void onSyncTask(NmsPayloads.SyncTask p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            SpellTask before = task;
            task = p.task().orElse(null);
            // A mere ticksLeft update doesn't mark the GUI dirty (that would rebuild open
            // screens on every sync); only a change in kind/spell does.
            boolean sameTask = before != null && task != null
                    && before.kind() == task.kind() && before.spellId().equals(task.spellId());
            // For example, two syncs for the same learn of one spell, with 300 and then 280 ticks
            // left, don't set dirty. Going from no task to a task, from a task to none, or to
            // another kind or spell does set it.
            if (!sameTask) {
                dirty = true;
            }
        });
    }

    public static void onSyncSettings(NmsPayloads.SyncSettings p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            learnTakesTime = p.learnTakesTime();
            learnBaseTicks = p.learnBaseTicks();
            learnTicksPerLevel = p.learnTicksPerLevel();
            installTakesTime = p.installTakesTime();
            installTicks = p.installTicks();
            teachEnabled = p.teachEnabled();
            teachRange = p.teachRange();
            teachLocksCodex = p.teachLocksCodex();
            slotsEnabled = p.slotsEnabled();
            unlearnEnabled = p.unlearnEnabled();
            presetSwapTakesTime = p.presetSwapTakesTime();
            // The cost and time tables are rebuilt from the payload's raw data on every sync.
            costs = new SpellCosts(p.costs());
            times = new SpellTimes(p.times());
            dirty = true;
        });
    }

    /** Counts down locally between server resyncs so the ring moves smoothly. */
    public static void tickTask() {
        SpellTask t = task;
        // Stops at 1 rather than 0, so the local count goes 3, 2, 1 and then holds until the next
        // server sync gives the real value.
        if (t != null && t.ticksLeft() > 1) {
            task = t.withTicksLeft(t.ticksLeft() - 1);
        }
    }

    /** Stores a teach offer from the server as pending. */
    public static void onTeachOffer(NmsPayloads.TeachOffer p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            pendingOffer = p;
            pendingOfferTicks = TeachOffers.TTL_TICKS; // ~30s to decide
            dirty = true;
        });
    }

    /** Counts down the offer window and clears the offer once it runs out. */
    public static void tickOffer() {
        if (pendingOffer == null) {
            return;
        }
        // An offer stored with 600 ticks clears on the 600th call. An offer present with a count
        // already at 0 clears on the next call.
        if (pendingOfferTicks > 0) {
            pendingOfferTicks--;
        }
        if (pendingOfferTicks <= 0) {
            clearOffer();
        }
    }

    /**
     * Also sets dirty, so an open offer screen is told to refresh when the offer goes away.
     */
    public static void clearOffer() {
        pendingOffer = null;
        pendingOfferTicks = 0;
        dirty = true;
    }

    /** Convenience: the duration a given learn would take, for progress-bar rendering. */
    public static int learnTicksFor(ResourceLocation id, int level) {
        // Returns 0 when learning is instant. Otherwise SpellTimes works out the duration from the
        // id, the level and the synced base and per-level ticks.
        if (!learnTakesTime) {
            return 0;
        }
        return times.learnTicks(id, level, learnBaseTicks, learnTicksPerLevel);
    }

    public static int installTicksFor() {
        // The install duration is one synced value, the same for every spell.
        return installTakesTime ? installTicks : 0;
    }
}
