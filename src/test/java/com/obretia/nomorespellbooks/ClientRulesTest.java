/*
 * Checks the codex's client rules directly: the drop table, press-versus-drag tracking, grid
 * geometry, the rows each tab builds from the synced mirrors, slot-budget gates and reordering. A
 * temporary datapack with a spell-cost table is written once before all tests, and datapack()
 * hands it to every fresh server, so slot totals have known costs. Spell ids and helpers such as
 * learner and ids come from ClientJobsTest by static import.
 */
package com.obretia.nomorespellbooks;

import static com.obretia.nomorespellbooks.ClientJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.client.ui.CodexController;
import com.obretia.nomorespellbooks.client.ui.CodexController.Row;
import com.obretia.nomorespellbooks.client.ui.CodexController.Tab;
import com.obretia.nomorespellbooks.data.NmsAttachments;
import com.obretia.nomorespellbooks.logic.DragState;
import com.obretia.nomorespellbooks.logic.DropRules;
import com.obretia.nomorespellbooks.logic.DropRules.Action;
import com.obretia.nomorespellbooks.logic.DropRules.Source;
import com.obretia.nomorespellbooks.logic.DropRules.Target;
import com.obretia.nomorespellbooks.logic.IconGrid;
import com.obretia.nomorespellbooks.network.NmsPayloads;
import com.obretia.nomorespellbooks.network.NmsServerHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Net;

class ClientRulesTest extends HostTest {
    /**
     * A fourth spell, so the reorder test has room to move rows into the middle of the list.
     */
    static final ResourceLocation LIGHTNING = ResourceLocation.parse("irons_spellbooks:lightning_bolt");
    @TempDir
    static Path pack;

    /**
     * Fireball costs 3 at every level; firebolt costs 1 up to level 5 and 2 from level 6, so
     * firebolt 5 plus fireball makes exactly 4 slots in slotGatesAndRefusals.
     */
    @BeforeAll
    static void costs() throws IOException {
        Path dir = Files.createDirectories(pack.resolve("data/t/nms_spell_costs"));
        Files.writeString(dir.resolve("c.json"), """
                {"values": {"irons_spellbooks:fireball": {"cost": 3}, "irons_spellbooks:firebolt": {"costs": {"1": 1, "6": 2}}}}""");
    }

    @Override
    protected Path datapack() {
        return pack;
    }

    /**
     * Adds the irons_spellbooks namespace to each spell argument, e.g. "heal 4" becomes
     * "irons_spellbooks:heal 4".
     */
    static ServerPlayer alice(String... spells) {
        return learner("Alice", java.util.Arrays.stream(spells).map(s -> "irons_spellbooks:" + s).toArray(String[]::new));
    }

    /**
     * Switches the tab before rebuilding, since rebuildRows builds the rows of whichever tab is
     * current.
     */
    static List<Row> rows(CodexController c, Tab tab, String query, ServerPlayer p) {
        c.tab(tab);
        c.rebuildRows(query, p);
        return c.rows();
    }

    /**
     * One "name level detail" entry per row, joined by "|", so one string compares a whole tab.
     */
    static String show(List<Row> rows) {
        return String.join("|", rows.stream().map(r -> r.name() + " " + r.level() + " " + r.detail()).toList());
    }

    // J18: the drop table: only these pairs act; a search stops grid reordering; Teach rows drop nowhere.
    @Test
    void dropRules() {
        // Every triple listed here must give exactly its action, and every other pair must give
        // NONE; the loop checks both directions.
        Set<String> acts = Set.of("INSTALLED GRID false REORDER", "INSTALLED TAB_LEARNED false UNINSTALL",
                "INSTALLED TAB_LEARNED true UNINSTALL", "INSTALLED OUTSIDE false UNINSTALL", "INSTALLED OUTSIDE true UNINSTALL",
                "LEARNED TAB_INSTALLED false INSTALL", "LEARNED TAB_INSTALLED true INSTALL",
                "LEARN TAB_LEARNED false LEARN", "LEARN TAB_LEARNED true LEARN");
        for (Source s : Source.values())
            for (Target t : Target.values())
                for (boolean searching : new boolean[] {false, true}) {
                    Action a = DropRules.of(s, t, searching);
                    // Fails with the triple and its action in the message, so a wrong table entry
                    // is easy to spot.
                    assertEquals(a != Action.NONE, acts.contains(s + " " + t + " " + searching + " " + a), s + " " + t + " " + searching + " " + a);
                }
    }

    // J18: a press is a click until it travels more than 3px; a drag stays a drag; Teach presses never drag; retain drops stale presses.
    @Test
    void dragState() {
        DragState d = new DragState();
        // A release with no press gives NONE.
        assertEquals(DragState.Result.NONE, d.release());
        d.press("a", 10, 10);
        // A move of 3 px is still within click range.
        d.move(13, 10);
        assertFalse(d.dragging());
        assertEquals(DragState.Result.CLICK, d.release());
        d.press("a", 10, 10);
        d.move(14, 10);
        // Once the press has passed 3 px it stays a drag, even after coming back to the start
        // point.
        d.move(10, 10);
        assertTrue(d.dragging());
        // retain keeps the press because its key "a" is in the set, so the release still drops.
        d.retain(Set.of("a"));
        assertEquals(DragState.Result.DROP, d.release());
        assertFalse(d.dragging());
        // The false argument marks a press that may not drag, so even 50 px of travel releases as
        // a click.
        d.press("b", 0, 0, false);
        d.move(50, 50);
        assertEquals(DragState.Result.CLICK, d.release());
        d.press("b", 0, 0);
        d.move(9, 9);
        // "b" is not in the retained set, so the press is dropped and its release does nothing.
        d.retain(Set.of("a"));
        assertFalse(d.pressed());
        assertEquals(DragState.Result.NONE, d.release());
        // A new press after a dropped one starts as a plain press, not a drag.
        d.press("c", 0, 0);
        assertFalse(d.dragging());
    }

    // J18: cell and gap under a point, scroll bounds and pages of the 10-column grid.
    @Test
    void iconGrid() {
        // Cell 12 exists only when the count is at least 13; x 240 and x -1 fall off the grid and
        // give -1.
        assertEquals(12, IconGrid.indexAt(50, 30, 13));
        assertEquals(-1, IconGrid.indexAt(50, 30, 12));
        assertEquals(-1, IconGrid.indexAt(240, 0, 50));
        assertEquals(-1, IconGrid.indexAt(-1, 0, 50));
        assertEquals(1, IconGrid.insertionGap(35, 5, 20));
        assertEquals(2, IconGrid.insertionGap(36, 5, 20));
        // Gaps are clamped into 0..count: far right gives 10, far left gives 0, and an empty grid
        // gives 0.
        assertEquals(10, IconGrid.insertionGap(500, 5, 20));
        assertEquals(0, IconGrid.insertionGap(-9, -9, 20));
        assertEquals(13, IconGrid.insertionGap(200, 30, 13));
        assertEquals(13, IconGrid.insertionGap(0, 99, 13));
        assertEquals(0, IconGrid.insertionGap(0, 0, 0));
        // Scroll is clamped from 0 up to a maximum: 99 becomes 24, negatives become 0, and with
        // the smaller second argument the only value left is 0.
        assertEquals(24, IconGrid.clampScroll(99, 25, 48));
        assertEquals(0, IconGrid.clampScroll(-5, 25, 48));
        assertEquals(0, IconGrid.clampScroll(30, 10, 48));
        assertEquals(1, IconGrid.pageCount(0, 5));
        assertEquals(2, IconGrid.pageCount(25, 2));
        assertEquals(1, IconGrid.rowsPerPage(10));
        // Page 1 starts at 20 and page 1 of 25 ends at 25, so a page here spans two rows of the 10
        // columns.
        assertEquals(20, IconGrid.pageStart(1, 2));
        assertEquals(25, IconGrid.pageEnd(1, 25, 2));
    }

    // J18: rows per tab from the synced mirrors: installed level and cap, chosen install level, learnable scrolls per slot, teach level clamp, search.
    @Test
    void codexRows() {
        ServerPlayer a = alice("firebolt 3", "fireball 2", "heal 4");
        host.send(a, new NmsPayloads.InstallSpell(HEAL, 2));
        host.send(a, new NmsPayloads.SetChosenLevel(BOLT, 1));
        CodexController c = new CodexController();
        // An Installed row shows the installed level, with the learned cap in its detail.
        assertEquals("Heal 2 Lv 2 / 4", show(rows(c, Tab.INSTALLED, "", a)));
        // The query is trimmed and matched without regard to case, so " FIRE " finds both fire
        // spells; their order is not fixed, hence the set.
        List<Row> learned = rows(c, Tab.LEARNED, " FIRE ", a);
        // Firebolt shows its chosen level 1, while fireball, with no chosen level, shows its cap
        // of 2.
        assertEquals(Set.of("Firebolt 1 max Lv 3", "Fireball 2 max Lv 2"), Set.of(show(learned).split("\\|")));
        assertEquals("Fireball 2 max Lv 2", show(rows(c, Tab.LEARNED, "ball", a)));
        host.giveScroll(a, "irons_spellbooks:firebolt", 5);
        host.giveScroll(a, "irons_spellbooks:firebolt", 3);
        host.giveScroll(a, "irons_spellbooks:eldritch_blast", 2);
        host.giveScroll(a, "irons_spellbooks:firebolt", 4);
        List<Row> learn = rows(c, Tab.LEARN, "", a);
        // The level 3 firebolt scroll in slot 1 is missing because Alice already has firebolt at
        // 3; the locked eldritch scroll stays listed.
        assertEquals("Firebolt 5 Scroll Lv 5|Eldritch Blast 2 Locked \u00b7 research required|Firebolt 4 Scroll Lv 4", show(learn));
        assertEquals(List.of(0, 2, 3), learn.stream().map(Row::inventorySlot).toList());
        assertTrue(learn.get(1).locked());
        c.setTeachLevel(BOLT, 7);
        c.setTeachLevel(HEAL, 0);
        // Teach levels are clamped into 1..cap: 7 becomes 3 and 0 becomes 1, while fireball, never
        // set, defaults to its cap of 2.
        assertEquals(Set.of("Firebolt 3 Teach Lv 3 / 3", "Fireball 2 Teach Lv 2 / 2", "Heal 1 Teach Lv 1 / 4"),
                Set.of(show(rows(c, Tab.TEACH, "", a)).split("\\|")));
        host.command(a, "gamerule nmsSpellTeachEnabled false");
        c.restoreTab(Tab.TEACH);
        // Restoring the Teach tab falls back to Installed once teaching is off.
        assertEquals(Tab.INSTALLED, c.tab());
    }

    // J18, J19: slot gates (own cost excluded, in-flight install counted, level change by cost difference), drop and swap refusals.
    @Test
    void slotGatesAndRefusals() {
        host.setConfig("enableSpellSlots", "true");
        host.setConfig("defaultSpellSlots", "4");
        ServerPlayer a = alice("firebolt 10", "fireball 5", "heal 3");
        host.send(a, new NmsPayloads.InstallSpell(BOLT, 5));
        host.send(a, new NmsPayloads.InstallSpell(BALL, 1));
        // Firebolt 5 costs 1 and fireball costs 3, so all 4 slots are used; passing an id leaves
        // that spell's own cost out.
        assertEquals(4, CodexController.slotsUsed(null));
        assertEquals(1, CodexController.slotsUsed(BALL));
        // Heal needs a slot and none is free, while re-installing fireball excludes its own 3 and
        // still fits.
        assertFalse(CodexController.fitsInstall(HEAL, 1));
        assertTrue(CodexController.fitsInstall(BALL, 5));
        // Level 5 to 6 raises firebolt's cost from 1 to 2 with no free slot, but going down always
        // fits.
        assertFalse(CodexController.fitsLevelChange(BOLT, 5, 6));
        assertTrue(CodexController.fitsLevelChange(BOLT, 6, 5));
        CodexController c = new CodexController();
        Row heal = rows(c, Tab.LEARNED, "heal", a).get(0);
        assertEquals("Not enough spell slots: needs 1, 0 free", c.drop(heal, 0, Target.TAB_INSTALLED, false, 0).getString());
        // Learned rows dropped on the grid have no action, so there is no refusal text and nothing
        // happens.
        assertNull(c.drop(heal, 0, Target.GRID, false, 0));
        // Saves firebolt 5 and fireball as the preset Big, which needs 4 slots.
        host.send(a, new NmsPayloads.SavePreset(-1, "Big"));
        host.send(a, new NmsPayloads.Uninstall(BALL));
        host.command(a, "gamerule nmsSpellInstallTakesTime true");
        // With install time on, this drop starts a timed heal install and the tab stays on
        // Learned.
        c.drop(heal, 0, Target.TAB_INSTALLED, false, 0);
        assertEquals(Tab.LEARNED, c.tab());
        // The running heal install counts: 1 for firebolt plus 1 for heal, and leaving heal out
        // gives 1.
        assertEquals(2, CodexController.slotsUsed(null));
        assertEquals(1, CodexController.slotsUsed(HEAL));
        assertTrue(c.drop(heal, 0, Target.TAB_INSTALLED, false, 0).getString().startsWith("Busy with Heal"));
        // A running task refuses any swap, but an index with no preset gives an empty message
        // rather than null.
        assertEquals("Busy with Heal; wait for it or cancel it first", CodexController.swapRefusal(0).getString());
        assertEquals("", CodexController.swapRefusal(1).getString());
        host.send(a, new NmsPayloads.CancelTask());
        // Null means the swap is allowed.
        assertNull(CodexController.swapRefusal(0));
        stubhost.Host.attribute(a, "nomorespellbooks:spell_slots").setBaseValue(3);
        // The tick syncs the lowered slot value to the client before the check.
        host.tick(1);
        assertEquals("This preset needs 4 spell slots; you have 3", CodexController.swapRefusal(0).getString());
        host.command(a, "nomorespellbooks_unlearn irons_spellbooks:firebolt");
        host.command(a, "nomorespellbooks_unlearn irons_spellbooks:fireball");
        // Big's spells are no longer learned, so there is nothing left in it to install.
        assertEquals("Nothing in Big can be installed", CodexController.swapRefusal(0).getString());
    }

    // J6, J18: reorder by gap moves the row locally at once and sends the whole order; an edge of the row itself keeps it.
    @Test
    void reorder() {
        ServerPlayer a = alice("firebolt 1", "fireball 1", "heal 1", "lightning_bolt 1");
        for (ResourceLocation id : List.of(BOLT, BALL, HEAL, LIGHTNING)) host.send(a, new NmsPayloads.InstallSpell(id, 1));
        CodexController c = new CodexController();
        rows(c, Tab.INSTALLED, "", a);
        // Moves row 1 into gap 3, the gap before row 3; the client list changes at once and the
        // server receives the same order.
        c.applyReorder(1, 3);
        assertEquals(List.of(BOLT, HEAL, BALL, LIGHTNING), NmsClientData.INSTALLED.stream().map(e -> e.spellId()).toList());
        assertEquals(List.of(BOLT, HEAL, BALL, LIGHTNING), ids(a));
        // Gaps 1 and 2 are the edges of row 1 itself, so the order stays as it is.
        for (int gap : new int[] {1, 2}) {
            rows(c, Tab.INSTALLED, "", a);
            c.applyReorder(1, gap);
            assertEquals(List.of(BOLT, HEAL, BALL, LIGHTNING), ids(a));
        }
        // Dropping the last row on gap 0 of the grid reorders it to the front and returns no
        // refusal.
        assertNull(c.drop(c.rows().get(3), 3, Target.GRID, false, 0));
        assertEquals(List.of(LIGHTNING, BOLT, HEAL, BALL), ids(a));
        int sent = Net.count("C->S nomorespellbooks:reorder_installed");
        // Row 4 does not exist among four rows, so nothing is sent.
        c.applyReorder(4, 0);
        assertEquals(sent, Net.count("C->S nomorespellbooks:reorder_installed"));
        rows(c, Tab.INSTALLED, "", a);
        // While searching, a grid drop has no action, so the order is unchanged.
        assertNull(c.drop(c.rows().get(0), 0, Target.GRID, true, 4));
        assertEquals(List.of(LIGHTNING, BOLT, HEAL, BALL), ids(a));
        // An entry whose spell no longer resolves has no row; it keeps its place, locally and on the server.
        ResourceLocation gone = ResourceLocation.parse("irons_spellbooks:gone");
        NmsAttachments.installed(a).put(gone, 1);
        NmsAttachments.installed(a).reorder(List.of(LIGHTNING, gone));
        // Pushes the edited server state to the client mirror before the rows are rebuilt.
        NmsServerHandler.syncTo(a);
        rows(c, Tab.INSTALLED, "", a);
        // Moving row 3, fireball, to gap 0 puts it first, while the unresolved id stays at index
        // 1.
        c.applyReorder(3, 0);
        assertEquals(List.of(BALL, gone, LIGHTNING, BOLT, HEAL), NmsClientData.INSTALLED.stream().map(e -> e.spellId()).toList());
        assertEquals(List.of(BALL, gone, LIGHTNING, BOLT, HEAL), ids(a));
    }
}
