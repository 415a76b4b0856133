/*
 * Drives the client spellbook screen: it holds the selected tab and a row list rebuilt from the
 * client mirrors in NmsClientData, filtered by a search query. The screen sets a tab, calls
 * rebuildRows, reads rows(), and routes each drag through drop. drop asks DropRules for an action,
 * then checks the teach-session lock, the single running task and the slot budget before sending a
 * payload. The slot helpers total installed costs plus any in-flight install against a budget
 * derived from the local player's attribute. Only reordering changes client state directly; every
 * other change is a payload sent to the server.
 */
package com.obretia.nomorespellbooks.client.ui;

import com.obretia.nomorespellbooks.bridge.IronsSpellsBridge;
import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.data.InstalledEntry;
import com.obretia.nomorespellbooks.data.SpellPresets;
import com.obretia.nomorespellbooks.data.SpellTask;
import com.obretia.nomorespellbooks.logic.DropRules;
import com.obretia.nomorespellbooks.logic.InstallRules;
import com.obretia.nomorespellbooks.logic.SlotCost;
import com.obretia.nomorespellbooks.logic.TeachRules;
import com.obretia.nomorespellbooks.network.NmsPayloads;
import com.obretia.nomorespellbooks.world.NmsAttributes;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Owns the spellbook GUI's local state: which tab is showing and the list of rows that tab derives
 * from {@link NmsClientData}. Mutations are sent to the server as payloads. The one exception is
 * installed-list order, mirrored into {@link NmsClientData#INSTALLED} for instant feedback.
 *
 * Drag-and-drop logic (where a drop does what) lives in {@link DropRules}; this class only acts on
 * the actions it returns.
 */
public final class CodexController {

    /**
     * Each tab maps one-to-one to a DropRules source and target through sourceOf and targetOf;
     * TEACH is offered only while teachEnabled is set.
     */
    public enum Tab { INSTALLED, LEARNED, LEARN, TEACH }

    /** One row in the current tab. inventorySlot/locked are only meaningful on the LEARN tab;
     *  ticks is the task duration shown for the row (0 when none). */
    public record Row(
        ResourceLocation id,
        AbstractSpell spell,
        String name,
        String detail,
        int level,
        int min,
        int max,
        int cap,
        int inventorySlot,
        boolean locked,
        int ticks
    ) {}

    /**
     * Starts on INSTALLED; restoreTab may move it when the kept tab is no longer visible.
     */
    private Tab tab = Tab.INSTALLED;
    /**
     * Refilled in place by rebuildRows, so the list handed out by rows() changes under its holder;
     * applyReorder's index points into this list.
     */
    private final List<Row> rows = new ArrayList<>();

    /** Per-spell level chosen on the Teach tab; kept locally only. */
    private final Map<ResourceLocation, Integer> teachLevels = new HashMap<>();

    // ---- State ----

    public Tab tab() { return tab; }

    /**
     * Does not rebuild rows; until rebuildRows runs, rows still belong to the previous tab.
     */
    public void tab(Tab t) { this.tab = t; }

    public List<Row> rows() { return rows; }

    /** Rebuild this tab's rows from current client state and the search query. */
    public void rebuildRows(String query, Player player) {
        rows.clear();
        // A null query behaves like an empty one and matches every name; lowercasing with ROOT and
        // trimming makes " Fire " match "Fireball".
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        switch (tab) {
            case INSTALLED -> buildInstalled(q, player);
            case LEARNED -> buildLearned(q, player);
            case LEARN -> buildLearn(q, player);
            case TEACH -> buildTeach(q, player);
        }
    }

    private boolean matches(String q, String name) {
        return q.isEmpty() || name.toLowerCase(Locale.ROOT).contains(q);
    }

    private String nameOf(AbstractSpell spell, ResourceLocation id, Player player) {
        // The localized name needs a player; any throw from getDisplayName, including a null
        // spell, falls through to the plain spell name or the id text.
        try {
            if (player != null) {
                MutableComponent c = spell.getDisplayName(player);
                if (c != null) return c.getString();
            }
        } catch (Throwable ignored) {
        }
        return spell != null ? spell.getSpellName() : id.toString();
    }

    /** Installed → only equipped spells; shows the equipped level against the effective cap. */
    private void buildInstalled(String q, Player player) {
        // Rows follow INSTALLED order, which is the order applyReorder rearranges.
        for (InstalledEntry e : NmsClientData.INSTALLED) {
            AbstractSpell spell = IronsSpellsBridge.spell(e.spellId());
            // Entries whose spell no longer resolves get no row, so row indices can differ from
            // INSTALLED indices; applyReorder therefore matches by id.
            if (spell == null) continue;
            ResourceLocation id = e.spellId();
            // A spell missing from LEARNED gets cap 0 here.
            int cap = NmsClientData.LEARNED.getOrDefault(id, 0);
            // The minimum is floored at 1 even if the spell reports 0.
            int min = Math.max(1, IronsSpellsBridge.spellMin(spell));
            int max = IronsSpellsBridge.spellMax(spell);
            int effCap = InstallRules.effectiveCap(max, cap);
            String name = nameOf(spell, id, player);
            if (!matches(q, name)) continue;
            // The row level is the equipped level; -1 marks no inventory slot.
            rows.add(new Row(id, spell, name, "Lv " + e.level() + " / " + effCap, e.level(), min, max, cap, -1, false, 0));
        }
    }

    /** Learned → known but not currently equipped; shows the install level (preserved or clamped). */
    private void buildLearned(String q, Player player) {
        for (var le : NmsClientData.LEARNED.entrySet()) {
            ResourceLocation id = le.getKey();
            // A linear scan of INSTALLED per learned spell keeps equipped spells off this tab.
            boolean installed = NmsClientData.INSTALLED.stream().anyMatch(i -> i.spellId().equals(id));
            if (installed) continue;
            AbstractSpell spell = IronsSpellsBridge.spell(id);
            if (spell == null) continue;
            int cap = le.getValue();
            int min = Math.max(1, IronsSpellsBridge.spellMin(spell));
            int max = IronsSpellsBridge.spellMax(spell);
            int effCap = InstallRules.effectiveCap(max, cap);
            String name = nameOf(spell, id, player);
            if (!matches(q, name)) continue;
            // Installing may take time too; show it when it does.
            int ticks = NmsClientData.installTicksFor();
            String detail = "max Lv " + effCap + (ticks > 0 ? "  \u00b7  install " + formatTicks(ticks) : "");
            // The row level is the level Install would equip now, from chosenLevel.
            rows.add(new Row(id, spell, name, detail, chosenLevel(id, min, max, cap), min, max, cap, -1, false, ticks));
        }
    }

    /** Scrolls found anywhere in the player's inventory that can still be learned. */
    private void buildLearn(String q, Player player) {
        // Without a player there is no inventory, so the Learn tab stays empty.
        if (player == null) return;
        Inventory inv = player.getInventory();
        // Every slot is read separately, so two copies of a scroll give two rows with different
        // inventorySlot values.
        for (int slot = 0; slot < inv.getContainerSize(); slot++) {
            ItemStack stack = inv.getItem(slot);
            IronsSpellsBridge.ScrollInfo info = IronsSpellsBridge.readScroll(stack);
            if (info == null) continue;
            int learned = NmsClientData.LEARNED.getOrDefault(info.spellId(), 0);
            // InstallRules decides from the learned level and the scroll level whether the scroll
            // still teaches anything.
            if (!InstallRules.isScrollLearnable(learned, info.level())) continue;
            AbstractSpell spell = IronsSpellsBridge.spell(info.spellId());
            if (spell == null) continue;
            String name = nameOf(spell, info.spellId(), player);
            if (!matches(q, name)) continue;
            boolean locked = IronsSpellsBridge.isLockedFor(spell, player);
            // Locked scrolls show no duration and carry 0 ticks.
            int ticks = locked ? 0 : NmsClientData.learnTicksFor(info.spellId(), info.level());
            String detail = locked
                    ? "Locked \u00b7 research required"
                    : "Scroll Lv " + info.level() + (ticks > 0 ? "  \u00b7  " + formatTicks(ticks) : "");
            // min, max and cap are 0 on Learn rows; level is the scroll's level.
            rows.add(new Row(info.spellId(), spell, name, detail, info.level(), 0, 0, 0, slot, locked, ticks));
        }
    }

    /** m:ss (or plain seconds under a minute). */
    public static String formatTicks(int ticks) {
        // 20 ticks per second with truncation, negatives treated as 0: 1250 ticks is 62 s, shown
        // "1:02"; 1199 ticks is 59 s, shown "59s".
        int seconds = Math.max(0, ticks) / 20;
        return seconds < 60 ? seconds + "s" : String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Teach tab → every known spell, teachable at a chosen level up to min(maxLevel, learned cap). */
    private void buildTeach(String q, Player player) {
        for (var le : NmsClientData.LEARNED.entrySet()) {
            ResourceLocation id = le.getKey();
            AbstractSpell spell = IronsSpellsBridge.spell(id);
            if (spell == null) continue;
            int cap = le.getValue();
            int min = Math.max(1, IronsSpellsBridge.spellMin(spell));
            int max = IronsSpellsBridge.spellMax(spell);
            // The teach ceiling is the lower of spell max and learned cap: max 10, cap 4 gives 4.
            int hi = Math.min(max, cap);
            String name = nameOf(spell, id, player);
            if (!matches(q, name)) continue;
            // The stored choice is clamped into min..hi, and the duration is looked up for that
            // clamped level.
            int level = teachLevel(id, min, hi);
            int ticks = NmsClientData.learnTicksFor(id, level);
            String detail = "Teach Lv " + level + " / " + hi
                    + (ticks > 0 ? "  \u00b7  " + formatTicks(ticks) : "");
            rows.add(new Row(id, spell, name, detail, level, min, max, cap, -1, false, ticks));
        }
        // Runs after filtering, so the session row appears even when the query doesn't match its
        // name.
        appendSessionRow(player);
    }

    /** Adds the running teach session's spell when it isn't already listed, so its progress stays
     *  visible in this tab. */
    private void appendSessionRow(Player player) {
        SpellTask task = NmsClientData.task;
        // Only a teach session adds a row; install, learn or swap tasks do not.
        if (task == null || !task.isSession()) return;
        ResourceLocation id = task.spellId();
        // A spell already listed by id is not duplicated.
        for (Row r : rows) {
            if (r.id().equals(id)) return;
        }
        AbstractSpell spell = IronsSpellsBridge.spell(id);
        if (spell == null) return;
        String name = nameOf(spell, id, player);
        int min = Math.max(1, IronsSpellsBridge.spellMin(spell));
        int max = IronsSpellsBridge.spellMax(spell);
        int cap = NmsClientData.LEARNED.getOrDefault(id, 0);
        // Detail begins with the name and says "instant" when the session has no duration.
        String detail = name + "  \u00b7  "
                + (task.totalTicks() > 0 ? formatTicks(task.totalTicks()) : "instant");
        rows.add(new Row(id, spell, name, detail, task.level(), min, max, cap, -1, false,
                task.totalTicks()));
    }

    /** @return the teach level currently chosen for a spell, defaulting to its top level. */
    public int teachLevel(ResourceLocation id, int lo, int hi) {
        // No stored choice means the top level. Stored 7 with lo 1, hi 4 gives 4; stored 0 gives
        // 1; if hi is below lo the result is lo.
        int v = teachLevels.getOrDefault(id, hi);
        return Math.max(lo, Math.min(v, hi));
    }

    /** @param level kept locally only, never sent to the server. */
    public void setTeachLevel(ResourceLocation id, int level) { teachLevels.put(id, level); }

    /** Which tabs exist right now (Teach only when teaching is enabled). */
    public static Tab[] visibleTabs() {
        // A fresh array is built on every call.
        return NmsClientData.teachEnabled
                ? new Tab[]{Tab.INSTALLED, Tab.LEARNED, Tab.LEARN, Tab.TEACH}
                : new Tab[]{Tab.INSTALLED, Tab.LEARNED, Tab.LEARN};
    }

    /** Keeps the given tab if it is still shown. */
    public void restoreTab(Tab keep) {
        // TeachRules picks the tab when the kept one is not among the visible tabs.
        tab = TeachRules.keepIfShown(keep, visibleTabs());
    }

    public static String tabLabel(Tab tab) {
        return switch (tab) {
            case INSTALLED -> "Installed";
            case LEARNED -> "Learned";
            case LEARN -> "Learn";
            case TEACH -> "Teach";
        };
    }

    /** @return the live task this row owns on its own tab, else null. The LEARN tab also matches the
     *  row's inventory slot, so two copies of a scroll never both show as learning. */
    public static SpellTask taskFor(Row row, Tab tab) {
        // Only one task exists at a time; a task for another spell belongs to no row.
        SpellTask t = NmsClientData.task;
        if (t == null || !t.spellId().equals(row.id())) {
            return null;
        }
        return switch (tab) {
            // An install task shows on the spell's row on both the Installed and Learned tabs.
            case INSTALLED, LEARNED -> t.kind() == SpellTask.Kind.INSTALL ? t : null;
            case LEARN -> t.kind() == SpellTask.Kind.LEARN
                    && t.slot() == row.inventorySlot() ? t : null;
            case TEACH -> t.isSession() ? t : null;
        };
    }

    /** @return {@code true} while any timed task runs. */
    public static boolean busy() {
        // Any task kind counts, preset swaps included.
        return NmsClientData.task != null;
    }

    // ---- Slot budget (client mirrors of the server-owned ledger) ----

    /** @return {@code true} when the spell-slot budget is enabled. */
    public static boolean slotsEnabled() { return NmsClientData.slotsEnabled; }

    /** @return the local player's current spell-slot budget. */
    public static int slotBudget() {
        // With no local player the budget is 0.
        Player p = Minecraft.getInstance().player;
        return p == null ? 0 : SlotCost.budget(
                p.getAttributeValue(NmsAttributes.SPELL_SLOTS));
    }

    /** @return the ledger's slot cost for a spell at a level. */
    public static int costOf(ResourceLocation id, int level) {
        // Costs come from the client's mirror of the server ledger.
        return NmsClientData.costs.costAt(id, level);
    }

    /** @return slots committed by installed spells plus any in-flight install, except the excluded. */
    public static int slotsUsed(@Nullable ResourceLocation exclude) {
        int used = 0;
        for (InstalledEntry e : NmsClientData.INSTALLED) {
            // A null exclude never equals an id, so nothing is skipped.
            if (!e.spellId().equals(exclude)) {
                used += costOf(e.spellId(), e.level());
            }
        }
        SpellTask t = NmsClientData.task;
        // An in-flight install already holds its slots even though its spell is not in INSTALLED
        // yet; it is skipped when it is the excluded spell.
        if (t != null && t.kind() == SpellTask.Kind.INSTALL
                && !t.spellId().equals(exclude)) {
            used += costOf(t.spellId(), t.level());
        }
        return used;
    }

    /** @return {@code true} when an install request can pass the client gate. */
    public static boolean fitsInstall(ResourceLocation id, int level) {
        // Excluding the spell itself keeps an installed spell's current cost from counting twice
        // against its requested cost.
        return SlotCost.fitsInstall(slotsEnabled(), slotBudget(), slotsUsed(id), costOf(id, level));
    }

    /** @return {@code true} when a level change fits alongside the other installed spells. */
    public static boolean fitsLevelChange(ResourceLocation id, int oldLevel, int newLevel) {
        // Usage here includes the spell's current cost; SlotCost receives both old and new cost so
        // the difference can be weighed.
        return SlotCost.fitsLevelChange(slotsEnabled(), slotBudget(),
                slotsUsed(null), costOf(id, oldLevel), costOf(id, newLevel));
    }

    /** @return the level a row's Install would equip right now. */
    public static int chosenLevel(ResourceLocation id, int min, int max, int cap) {
        // CHOSEN may hold no entry for the spell; InstallRules then settles the level from min,
        // max and cap.
        return InstallRules.installLevel(
                NmsClientData.CHOSEN.get(id), min, max, cap);
    }

    /** Remember a level choice client-side and mirror it to the server. */
    public void setChosenLevel(ResourceLocation id, int level) {
        // Stored locally first so a rebuild shows the choice before the server answers.
        NmsClientData.CHOSEN.put(id, level);
        toServer(new NmsPayloads.SetChosenLevel(id, level));
    }

    /** @return {@code true} while a running teach session locks the codex. */
    public static boolean locked() {
        SpellTask t = NmsClientData.task;
        // A teach session locks the codex only while the teachLocksCodex flag is also set.
        return t != null && t.isSession() && NmsClientData.teachLocksCodex;
    }

    public static DropRules.Source sourceOf(Tab tab) {
        return switch (tab) {
            case INSTALLED -> DropRules.Source.INSTALLED;
            case LEARNED -> DropRules.Source.LEARNED;
            case LEARN -> DropRules.Source.LEARN;
            case TEACH -> DropRules.Source.TEACH;
        };
    }

    public static DropRules.Target targetOf(Tab tab) {
        return switch (tab) {
            case INSTALLED -> DropRules.Target.TAB_INSTALLED;
            case LEARNED -> DropRules.Target.TAB_LEARNED;
            case LEARN -> DropRules.Target.TAB_LEARN;
            case TEACH -> DropRules.Target.TAB_TEACH;
        };
    }

    /** Execute one drag. Reorder applies optimistically: mutate the local list now, tell the server
     *  after. Returns a refusal message for the caller to surface, or null otherwise.
     *  @param gap 0..rows.size(), the top edge of the slot the cursor points at. */
    @Nullable
    public Component drop(Row row, int index, DropRules.Target target, boolean searching, int gap) {
        // The action depends on the source tab, the target and whether a search is active.
        DropRules.Action action = DropRules.of(sourceOf(tab), target, searching);
        // NONE returns before the lock check, so no-op drags never show a lock message.
        if (action == DropRules.Action.NONE) {
            return null;
        }
        // The lock refuses every real action, reorder and uninstall included.
        if (locked()) {
            return Component.translatable("message.nomorespellbooks.teach_session_locked");
        }
        switch (action) {
            // Reorder and uninstall proceed while a task runs; only install and learn wait for it.
            case REORDER -> applyReorder(index, gap);
            case UNINSTALL -> uninstall(row.id());
            case INSTALL -> {
                var busy = NmsClientData.task;
                if (busy != null) {
                    return busyMessage(busy);
                }
                // The gate counts everything except this row's own cost.
                if (!fitsInstall(row.id(), row.level())) {
                    // Shows the cost and what the other spells leave free, floored at 0: budget 5,
                    // others using 4, cost 3 gives "3" and "1".
                    int cost = costOf(row.id(), row.level());
                    return Component.translatable("message.nomorespellbooks.slots_full",
                            cost, Math.max(0, slotBudget() - slotsUsed(row.id())));
                }
                install(row.id(), row.level());
            }
            case LEARN -> {
                var busy = NmsClientData.task;
                if (busy != null) {
                    return busyMessage(busy);
                }
                // Locked scrolls are refused with the bridge's own message instead of being sent.
                if (row.locked()) {
                    return IronsSpellsBridge.lockedMessage(row.spell());
                }
                learn(row.inventorySlot(), row.id(), row.level());
            }
            default -> {}
        }
        return null;
    }

    /** The busy refusal, naming whatever is running (a preset swap, or a spell). */
    private static Component busyMessage(SpellTask busy) {
        // For a swap the task slot is a preset index; an out-of-range index falls back to the word
        // "preset".
        if (busy.isSwap()) {
            List<SpellPresets.Preset> slots = presets();
            String name = busy.slot() >= 0 && busy.slot() < slots.size()
                    ? slots.get(busy.slot()).name() : "preset";
            return Component.translatable("message.nomorespellbooks.task_busy", name);
        }
        AbstractSpell spell = IronsSpellsBridge.spell(busy.spellId());
        // Names the running spell, or its id text when it no longer resolves.
        return Component.translatable("message.nomorespellbooks.task_busy",
                spell != null ? spell.getDisplayName(Minecraft.getInstance().player)
                        : Component.literal(busy.spellId().toString()));
    }

    // ---- Preset swap helpers (server revalidates) ----

    /** The client's copy of the preset slots. */
    public static List<SpellPresets.Preset> presets() {
        // Returns the client field itself, so later edits to it are visible here.
        return NmsClientData.PRESETS;
    }

    /** @return the active preset slot index. */
    public static int activePreset() {
        return NmsClientData.activePreset;
    }

    /** The slot-press gate: null = sendable, empty for an out-of-range index. */
    @Nullable
    public static Component swapRefusal(int index) {
        List<SpellPresets.Preset> slots = presets();
        // Out of range gives an empty component, not null, so the caller still treats it as
        // refused.
        if (index < 0 || index >= slots.size()) {
            return Component.empty();
        }
        // Checks run in order: index, lock, running task, preset content, budget.
        if (locked()) {
            return Component.translatable("message.nomorespellbooks.teach_session_locked");
        }
        var busy = NmsClientData.task;
        if (busy != null) {
            return busy.isSwap()
                    ? Component.translatable("message.nomorespellbooks.preset_refused_swap_running")
                    : busyMessage(busy);
        }
        // Only entries that would actually install count, and the slot budget is checked over them.
        SpellPresets.Preset preset = slots.get(index);
        var player = Minecraft.getInstance().player;
        int cost = 0;
        int applied = 0;
        // Entries are skipped when the spell is gone, the learned cap forbids install or the spell
        // is locked; the rest are clamped to a valid level before costing.
        for (InstalledEntry e : preset.entries()) {
            AbstractSpell spell = IronsSpellsBridge.spell(e.spellId());
            int cap = NmsClientData.LEARNED.getOrDefault(e.spellId(), 0);
            if (spell == null || !InstallRules.canInstall(cap)
                    || IronsSpellsBridge.isLockedFor(spell, player)) {
                continue;
            }
            int level = InstallRules.clampLevel(e.level(),
                    IronsSpellsBridge.spellMin(spell), IronsSpellsBridge.spellMax(spell), cap);
            cost += costOf(e.spellId(), level);
            applied++;
        }
        // A preset with nothing installable is refused with its name.
        if (applied == 0) {
            return Component.translatable("message.nomorespellbooks.preset_refused_nothing", preset.name());
        }
        // The whole cost is measured against the full budget with nothing already in use added:
        // budget 6 with entries costing 2 and 3 fits.
        return SlotCost.fitsInstall(slotsEnabled(), slotBudget(),
                0, cost) ? null : Component.translatable(
                "message.nomorespellbooks.preset_refused_slots", cost, slotBudget());
    }

    // ---- Server transport ----

    public void swapPreset(int index) { toServer(new NmsPayloads.SwapPreset(index)); }

    public void movePreset(int index, int delta) {
        toServer(new NmsPayloads.MovePreset(index, delta));
    }
    public void savePreset(int index, String name) { toServer(new NmsPayloads.SavePreset(index, name)); }
    public void renamePreset(int index, String name) { toServer(new NmsPayloads.RenamePreset(index, name)); }
    public void deletePreset(int index) { toServer(new NmsPayloads.DeletePreset(index)); }

    /** Send any payload to the server. */
    public void toServer(CustomPacketPayload payload) {
        // Fire-and-forget; the server decides and client state changes only through what it sends
        // back.
        PacketDistributor.sendToServer(payload);
    }

    public void install(ResourceLocation id, int level) { toServer(new NmsPayloads.InstallSpell(id, level)); }

    public void uninstall(ResourceLocation id) { toServer(new NmsPayloads.Uninstall(id)); }

    public void setLevel(ResourceLocation id, int level) { toServer(new NmsPayloads.SetLevel(id, level)); }

    public void learn(int slot, ResourceLocation id, int level) {
        toServer(new NmsPayloads.LearnSpell(slot, id, level));
    }

    public void unlearn(ResourceLocation id) { toServer(new NmsPayloads.UnlearnSpell(id)); }

    /** Ask the server to cancel the running task. */
    public void cancelTask() { toServer(new NmsPayloads.CancelTask()); }

    /** Move the row at {@code index} to the slot whose top edge is {@code gap} (0..size). Forward
     *  moves compensate for the self-removal; a drop on either edge of the dragged row keeps its place. */
    public void applyReorder(int from, int gap) {
        // An out-of-range index is ignored and nothing is sent.
        if (from < 0 || from >= rows.size()) {
            return;
        }
        List<ResourceLocation> ids = new ArrayList<>();
        for (Row r : rows) {
            ids.add(r.id());
        }
        ResourceLocation dragId = ids.remove(from);
        // Rows [A,B,C,D], from 1, gap 3 removes B to [A,C,D], inserts at 2, giving [A,C,B,D]; gap
        // 1 or 2 both insert at 1, leaving B in place; gap 0 gives [B,A,C,D].
        int insert = Math.max(0, Math.min(gap > from ? gap - 1 : gap, ids.size()));
        ids.add(insert, dragId);
        // Entries with no row keep their places; the rows fill the other places in their new order.
        Iterator<ResourceLocation> moved = new ArrayList<>(ids).iterator();
        ids.clear();
        for (InstalledEntry e : NmsClientData.INSTALLED) {
            ids.add(rows.stream().anyMatch(r -> r.id().equals(e.spellId())) ? moved.next() : e.spellId());
        }
        // The new local list is rebuilt by id lookup.
        Map<ResourceLocation, InstalledEntry> byId = new HashMap<>();
        for (InstalledEntry e : NmsClientData.INSTALLED) {
            byId.put(e.spellId(), e);
        }
        List<InstalledEntry> out = new ArrayList<>();
        for (ResourceLocation id : ids) {
            InstalledEntry e = byId.get(id);
            if (e != null) out.add(e);
        }
        // An immutable copy replaces the mirror at once; the server then receives the full id
        // order.
        NmsClientData.INSTALLED = List.copyOf(out);
        toServer(new NmsPayloads.ReorderInstalled(ids));
    }
}
