/*
 * Drives the codex screens end to end through the host's simulated keys, mouse and captured
 * frames, then checks both what is drawn and the player attachments each action changed on the
 * server. The helpers find a widget by its drawn label or texture name, click or drag to it, and
 * flatten the current frame into one string, so most checks are substring searches. Each test
 * makes an operator who learns spells by command and opens a screen with a key press. Payloads
 * sent with host.send do the screens' work directly, and host.tick advances the game before
 * results are read.
 */
package com.obretia.nomorespellbooks;

import static org.junit.jupiter.api.Assertions.*;

import com.obretia.nomorespellbooks.bridge.IronsSpellsBridge;
import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.client.ui.*;
import com.obretia.nomorespellbooks.data.NmsAttachments;
import com.obretia.nomorespellbooks.network.NmsPayloads;

import io.redspace.ironsspellbooks.player.ClientMagicData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ClientJobsTest extends HostTest {
    /**
     * Spell ids shared with ClientRulesTest, which statically imports them together with the
     * helpers below.
     */
    static final ResourceLocation BOLT = ResourceLocation.parse("irons_spellbooks:firebolt"),
            BALL = ResourceLocation.parse("irons_spellbooks:fireball"), HEAL = ResourceLocation.parse("irons_spellbooks:heal");

    /**
     * The screen open right now; null once every screen is closed.
     */
    static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /**
     * The point for a drawn label or texture name, as {x, y}; every other helper reads positions
     * through this.
     */
    static double[] at(String label) {
        return host.locate(label);
    }

    static void click(String label) {
        double[] a = at(label);
        host.click(a[0], a[1]);
    }

    static void drag(String from, String to) {
        double[] b = at(to);
        drag(from, b[0], b[1]);
    }

    /**
     * The move of 8 px right and down is past the 3 px that DragState allows a click, so the press
     * becomes a drag; the release lands at x, y, and one tick lets the drop take effect before the
     * caller checks.
     */
    static void drag(String from, double x, double y) {
        double[] a = at(from);
        host.mouseDown(a[0], a[1]);
        host.drag(a[0] + 8, a[1] + 8);
        host.mouseUp(x, y);
        host.tick(1);
    }

    /**
     * Frame text joined by "|", followed by the toString of each texture draw with no separator,
     * so texture names such as heal.png can be searched too; indexOf on this string follows draw
     * order.
     */
    static String drawn() {
        return String.join("|", host.frame().texts()) + "|" + host.frame().draws.stream()
                .filter(d -> d instanceof GuiGraphics.Texture).map(Object::toString).reduce("", String::concat);
    }

    /**
     * A full press and release before the tick, so the key's action sees one complete press.
     */
    static void press(String key) {
        host.setKey(key, true);
        host.setKey(key, false);
        host.tick(1);
    }

    /**
     * Ops the player before running the learn command once for each argument, e.g.
     * "irons_spellbooks:heal 2", or "all" for every spell.
     */
    static ServerPlayer learner(String name, String... spells) {
        ServerPlayer p = host.join(name);
        host.op(p);
        for (String s : spells) host.command(p, "nomorespellbooks_learn_spell " + s);
        return p;
    }

    // J17: Open Codex opens CodexScreen, or BookCodexScreen with uiStyle 1; Quick Swap is registered. J18: the book's pages.
    @Test
    void openCodexKey() {
        learner("Alice", "all");
        assertNotNull(host.key("quick_swap"));
        press("open_codex");
        assertInstanceOf(CodexScreen.class, screen());
        host.keyCode(256);
        assertNull(screen());
        host.setConfig("uiStyle", "1");
        press("open_codex");
        assertInstanceOf(BookCodexScreen.class, screen());
        // With every spell learned the book's first view fits on one page, while the Learned tab
        // below needs two.
        assertTrue(drawn().contains("Page 1/1"));
        click("Learned");
        double[] page = at("Page 1/2");
        host.click(386, page[1] - 3); // the next-page arrow, at the page's bottom right
        assertTrue(drawn().contains("Page 2/2"));
    }

    // J18: drag and drop: learn, a locked scroll refused in the footer, install, reorder, uninstall.
    @Test
    void codexDragAndDrop() {
        ServerPlayer a = learner("Alice", "irons_spellbooks:heal 2");
        // The scroll's level 3 becomes Alice's learned cap for firebolt once it is dropped on the
        // Learned tab.
        host.giveScroll(a, "irons_spellbooks:firebolt", 3);
        host.giveScroll(a, "irons_spellbooks:eldritch_blast", 1);
        press("open_codex");
        click("Learn");
        // Eldritch Blast is locked, so this drop is refused and the footer shows lockedMessage
        // instead of learning it.
        drag("eldritch_blast.png", "Learned");
        assertTrue(drawn().contains(IronsSpellsBridge.lockedMessage(IronsSpellsBridge.spell(
                ResourceLocation.parse("irons_spellbooks:eldritch_blast"))).getString()));
        drag("firebolt.png", "Learned");
        assertEquals(3, NmsAttachments.learned(a).cap(BOLT));
        click("Learned");
        // Installing means dragging from the Learned tab onto the Installed tab label.
        drag("firebolt.png", "Installed");
        drag("heal.png", "Installed");
        click("Installed");
        double[] bolt = at("firebolt.png");
        // Dropping 7 px left of firebolt's point lands in the gap before it, so heal moves to the
        // front, locally and on the server.
        drag("heal.png", bolt[0] - 7, bolt[1]);
        assertEquals(List.of(HEAL, BOLT), ids(a));
        assertTrue(drawn().indexOf("heal.png") < drawn().indexOf("firebolt.png"));
        // The point 5, 5 is off the grid and the tab labels, so the drop counts as OUTSIDE, which
        // uninstalls heal.
        drag("heal.png", 5, 5);
        assertEquals(List.of(BOLT), ids(a));
        assertFalse(drawn().contains("heal.png"));
    }

    static List<ResourceLocation> ids(ServerPlayer p) {
        return NmsAttachments.installed(p).entries().stream().map(e -> e.spellId()).toList();
    }

    // J18: SpellDetailScreen level - / + and its tab's action, slot line, search filter, Teach tab only while teaching is on.
    @Test
    void codexDetailSlotsSearchTabs() {
        ServerPlayer a = learner("Alice", "irons_spellbooks:firebolt 3", "irons_spellbooks:fireball 2");
        host.setConfig("enableSpellSlots", "true");
        press("open_codex");
        click("Learned");
        click("firebolt.png");
        // Lowers the chosen level from firebolt's cap of 3 to 2, and Install then uses that level.
        click("-");
        assertTrue(drawn().contains("Lv 2 / 3"));
        click("Install");
        host.tick(1);
        assertEquals(2, NmsAttachments.installed(a).entries().get(0).level());
        click("Installed");
        // The slot line reads used / total: one slot used after the level 2 firebolt install.
        assertTrue(drawn().contains("Slots: 1 / 10"));
        click("firebolt.png");
        // On an installed spell "+" changes the installed level itself, which the server reflects
        // straight away.
        click("+");
        assertEquals(3, NmsAttachments.installed(a).entries().get(0).level());
        click("Back");
        click("Learned");
        click("Search");
        host.type("ball");
        assertTrue(drawn().contains("fireball.png"));
        // The search query is kept when switching to the Teach tab, so firebolt stays filtered out
        // there.
        click("Teach");
        assertFalse(drawn().contains("firebolt.png"));
        host.command(a, "gamerule nmsSpellTeachEnabled false");
        host.tick(1);
        // Turning the rule off takes effect after the tick's settings sync, which removes the
        // Teach tab from the codex.
        assertFalse(drawn().contains("Teach"));
        assertTrue(drawn().contains("No presets"));
    }

    // J19: PresetsScreen save, overwrite, rename, delete with confirm; PresetListPopup move, swap, refusal tooltip; swap bar and Cancel.
    @Test
    void presets() {
        ServerPlayer a = learner("Alice", "irons_spellbooks:firebolt 3", "irons_spellbooks:heal 2");
        host.send(a, new NmsPayloads.InstallSpell(BOLT, 3));
        press("open_codex");
        click("Manage");
        click("Save as New");
        host.send(a, new NmsPayloads.InstallSpell(HEAL, 2));
        host.tick(1);
        // Overwrite replaces the first preset with the current firebolt and heal set; the entry
        // count of 2 below confirms it.
        click("Overwrite");
        host.send(a, new NmsPayloads.Uninstall(BOLT));
        click("Save as New");
        host.tick(1);
        click("Preset name");
        // Eight presses of key code 259 before typing leave the field holding only "Duel".
        for (int i = 0; i < 8; i++) host.keyCode(259);
        host.type("Duel");
        click("Rename");
        host.tick(1);
        assertEquals("Duel|Preset 2", names(a));
        assertEquals(2, NmsAttachments.presets(a).get(0).orElseThrow().entries().size());
        click("Back");
        click("Preset: ");
        assertInstanceOf(PresetListPopup.class, screen());
        // Moves the first preset down one place, so the order becomes Preset 2, then Duel.
        click("▼");
        host.tick(1);
        assertEquals("Preset 2|Duel", names(a));
        // With install time on, picking Duel starts a timed swap rather than an instant one, and
        // the swap bar shows a seconds countdown.
        host.command(a, "gamerule nmsSpellInstallTakesTime true");
        click("Duel");
        host.tick(1);
        assertTrue(NmsClientData.task.isSwap());
        assertTrue(drawn().contains("4s|"));
        click("Preset: ");
        double[] p = at("Preset 2");
        // Hovering another preset while the swap runs shows the refusal tooltip instead of
        // starting a second swap.
        host.mouse(p[0], p[1]);
        assertTrue(drawn().contains("A preset swap is in progress"));
        // After key code 256 the popup is closed, so the Cancel button behind it can be clicked.
        host.keyCode(256);
        click("Cancel");
        host.tick(1);
        assertNull(NmsAttachments.task(a).get());
        assertFalse(drawn().contains("Cancel"));
        click("Manage");
        // Delete only asks for confirmation; both presets remain until Confirm Delete.
        click("Delete");
        assertEquals(2, NmsAttachments.presets(a).size());
        click("Confirm Delete");
        assertEquals("Duel", names(a));
    }

    static String names(ServerPlayer p) {
        return String.join("|", NmsAttachments.presets(p).list().stream().map(x -> x.name()).toList());
    }

    // J20: TeachTargetScreen lists players in range in pages and sends TeachRequest; the learner's TeachOfferScreen accepts.
    @Test
    void teachScreens() {
        learner("Alice", "irons_spellbooks:firebolt 3");
        ServerPlayer bob = host.join("Bob");
        // Bob and five more players make six targets, which the list splits into two pages of
        // five.
        for (int i = 1; i <= 5; i++) host.join("P" + i);
        // Carol, moved to x 20, appears on neither page, so she is outside teach range.
        host.join("Carol").setPos(20, 0, 0);
        press("open_codex");
        click("Teach");
        click("firebolt.png");
        click("Teach");
        assertInstanceOf(TeachTargetScreen.class, screen());
        assertTrue(drawn().contains("1 / 2|Bob|P1|P2|P3|P4|"));
        click(">");
        assertTrue(drawn().contains("2 / 2|P5|<"));
        click("<");
        click("Bob");
        // From here the captured frame is Bob's, where the offer screen opens after a tick.
        host.show(bob);
        host.tick(1);
        assertInstanceOf(TeachOfferScreen.class, screen());
        assertTrue(drawn().contains("Alice offers to teach you Firebolt (level 3)|Learned instantly|Expires in 29s"));
        click("Accept");
        assertEquals(3, NmsAttachments.learned(bob).cap(BOLT));
        // Accepting the offer closes the screen as well as teaching the spell.
        assertNull(screen());
    }

    // J21: holding Quick Swap opens the wheel; releasing over a slice swaps to that preset.
    @Test
    void presetWheel() {
        ServerPlayer a = learner("Alice", "irons_spellbooks:firebolt 3", "irons_spellbooks:heal 2");
        host.send(a, new NmsPayloads.InstallSpell(BOLT, 3));
        // Index -1 saves a new preset, so Solo becomes preset 0 and Duo preset 1, as the active
        // index checked below shows.
        host.send(a, new NmsPayloads.SavePreset(-1, "Solo"));
        host.send(a, new NmsPayloads.InstallSpell(HEAL, 2));
        host.send(a, new NmsPayloads.SavePreset(-1, "Duo"));
        // Holding the key for a tick opens the wheel; releasing it over the Solo slice swaps to
        // that preset.
        host.setKey("quick_swap", true);
        host.tick(1);
        double[] solo = at("Solo");
        host.mouse(solo[0], solo[1]);
        host.setKey("quick_swap", false);
        host.tick(1);
        assertEquals(List.of(BOLT), ids(a));
        assertEquals(0, NmsAttachments.presets(a).active());
    }

    // J22: NmsClientData follows syncs and refreshes the open screen; Iron's client selection is rebuilt and kept after a swap.
    @Test
    void clientDataAndIronsSelection() {
        ServerPlayer a = learner("Alice", "irons_spellbooks:firebolt 3", "irons_spellbooks:heal 2", "irons_spellbooks:fireball 2");
        press("open_codex");
        click("Learned");
        // Iron's selection stays empty until something is installed.
        assertEquals(0, ClientMagicData.getSpellSelectionManager().getSpellCount());
        for (ResourceLocation id : List.of(BOLT, HEAL, BALL)) host.send(a, new NmsPayloads.InstallSpell(id, 2));
        // Each install's sync updates NmsClientData and Iron's selection at once, without waiting
        // for a tick.
        assertEquals(3, NmsClientData.INSTALLED.size());
        assertEquals(3, ClientMagicData.getSpellSelectionManager().getSpellCount());
        // The open Learned tab still shows heal until the next tick refreshes the screen, after
        // which installed spells leave that list.
        assertTrue(drawn().contains("heal.png"));
        host.tick(1);
        assertFalse(drawn().contains("heal.png"));
        host.send(a, new NmsPayloads.SavePreset(-1, "All"));
        host.send(a, new NmsPayloads.Uninstall(BALL));
        host.send(a, new NmsPayloads.SavePreset(-1, "Two"));
        host.send(a, new NmsPayloads.SwapPreset(0));
        // Selection 2 in the three-spell All preset ends as index 1 after the swap to the
        // two-spell Two, rather than resetting to 0.
        ClientMagicData.getSpellSelectionManager().makeSelection(2);
        host.send(a, new NmsPayloads.SwapPreset(1));
        assertEquals(1, ClientMagicData.getSpellSelectionManager().getGlobalSelectionIndex());
    }
}
