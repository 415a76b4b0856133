/*
 * Integration scenarios run against a stub host from HostTest that joins players, sends client
 * payloads, runs commands and advances ticks. Each test sends request payloads such as
 * TeachRequest or SwapPreset. It then checks the replies through action bar or chat text, and the
 * player's data through NmsAttachments. Steps depend on earlier ones in the same test: gamerules
 * and config flags set before a request decide its outcome. Action bar text builds up until it is
 * read, so a bare actionBar call drops older messages. teacherAndLearner and startSession build
 * the teaching setup that two tests share.
 */
package com.obretia.nomorespellbooks;

import static org.junit.jupiter.api.Assertions.*;

import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.client.ui.TeachOfferScreen;
import com.obretia.nomorespellbooks.data.NmsAttachments;
import com.obretia.nomorespellbooks.data.SpellPresets;
import com.obretia.nomorespellbooks.data.SpellTask;
import com.obretia.nomorespellbooks.network.NmsPayloads.*;

import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import stubhost.Host;
import stubhost.Net;
import top.theillusivec4.curios.api.CuriosApi;

class TeachPresetJobsTest extends HostTest {
    /**
     * Iron's Spellbooks spell ids; irons builds each one in the mod's namespace.
     */
    static final ResourceLocation FIREBOLT = irons("firebolt"), HEAL = irons("heal"), BOLT = irons("lightning_bolt");

    static ResourceLocation irons(String path) {
        return ResourceLocation.fromNamespaceAndPath("irons_spellbooks", path);
    }

    /**
     * The player's current task; the tests expect null once a task has ended.
     */
    static SpellTask task(ServerPlayer p) {
        return NmsAttachments.task(p).get();
    }

    /**
     * Learned level of a spell; the unlearn checks expect 0 after removal.
     */
    static int cap(ServerPlayer p, ResourceLocation id) {
        return NmsAttachments.learned(p).cap(id);
    }

    /** Alice (op) and Bob join; Alice knows firebolt 3; learning takes 20 ticks. */
    ServerPlayer[] teacherAndLearner() {
        ServerPlayer a = host.join("Alice"), b = host.join("Bob");
        host.op(a);
        host.command(a, "nomorespellbooks_learn_spell irons_spellbooks:firebolt 3");
        host.command(a, "gamerule nmsSpellLearnTakesTime true");
        host.command(a, "gamerule nmsSpellLearnTimeTicks 20");
        // Setting the per-level time to 0 makes a lesson at any level last exactly the 20 base
        // ticks.
        host.command(a, "gamerule nmsSpellLearnTimeTicksPerLevel 0");
        // Drains the setup feedback so callers start with an empty action bar.
        actionBar(a);
        return new ServerPlayer[] {a, b};
    }

    void startSession(ServerPlayer a, ServerPlayer b, int level) {
        // The learner's acceptance starts both sides together: TEACH for the teacher and STUDY for
        // the learner.
        host.send(a, new TeachRequest(b.getUUID(), FIREBOLT, level));
        host.send(b, new TeachAnswer(true));
        assertEquals(SpellTask.Kind.TEACH, task(a).kind());
        assertEquals(SpellTask.Kind.STUDY, task(b).kind());
    }

    // J9: request checks, offer on the learner's client, decline cooldown, accepted session with the codex locked, range abort.
    @Test
    void teaching() {
        ServerPlayer[] ab = teacherAndLearner();
        ServerPlayer a = ab[0], b = ab[1];
        // Bob is moved 20 away to trip the range check, then back to 3.
        b.setPos(20, 0, 0);
        host.send(a, new TeachRequest(b.getUUID(), FIREBOLT, 2));
        assertEquals("Bob is too far away", actionBar(a));
        b.setPos(3, 0, 0);
        // Bob offers a spell he does not know, so the refusal goes to Bob.
        host.send(b, new TeachRequest(a.getUUID(), FIREBOLT, 1));
        assertEquals("You don't know that spell", actionBar(b));
        // The gamerule and the config flag are each checked; each refused request adds one line,
        // which gives the two-line message below.
        host.command(a, "gamerule nmsSpellTeachEnabled false");
        host.send(a, new TeachRequest(b.getUUID(), FIREBOLT, 2));
        host.command(a, "gamerule nmsSpellTeachEnabled true");
        host.setConfig("allowTeaching", "false");
        host.send(a, new TeachRequest(b.getUUID(), FIREBOLT, 2));
        host.setConfig("allowTeaching", "true");
        assertEquals("Teaching is disabled\nTeaching is disabled", actionBar(a));
        // Learning is timed in this setup, so the heal scroll keeps Bob busy until he cancels.
        host.giveScroll(b, "irons_spellbooks:heal", 1);
        host.send(b, new LearnSpell(0, HEAL, 1));
        host.send(a, new TeachRequest(b.getUUID(), FIREBOLT, 2));
        assertEquals("You or Bob are busy with another task", actionBar(a));
        host.send(b, new CancelTask());
        host.send(a, new TeachRequest(b.getUUID(), FIREBOLT, 2));
        assertEquals("Teaching offer sent to Bob", actionBar(a));
        // A second request while the first is pending is refused.
        host.send(a, new TeachRequest(b.getUUID(), FIREBOLT, 2));
        assertEquals("Bob already has a pending teaching offer", actionBar(a));
        // One tick after Bob's client is shown, the offer arrives with level 2 and opens the offer
        // screen.
        host.show(b);
        host.tick(1);
        assertEquals(2, NmsClientData.pendingOffer.level());
        assertInstanceOf(TeachOfferScreen.class, Minecraft.getInstance().screen);
        host.send(b, new TeachAnswer(false));
        assertEquals("Bob declined your lesson", actionBar(a));
        // After a decline, the cooldown still blocks at 150 ticks and has ended by 200.
        host.send(a, new TeachRequest(b.getUUID(), FIREBOLT, 2));
        assertEquals("Bob declined recently; wait before offering again", actionBar(a));
        host.tick(150);
        host.send(a, new TeachRequest(b.getUUID(), FIREBOLT, 2));
        assertEquals("Bob declined recently; wait before offering again", actionBar(a));
        host.tick(50);
        startSession(a, b, 2);
        actionBar(b);
        // While studying, Bob cannot install spells.
        host.send(b, new InstallSpell(FIREBOLT, 1));
        assertEquals("The codex is locked during a teaching session", actionBar(b));
        // 21 ticks outlast the 20-tick lesson, so both tasks end and Bob's cap becomes the taught
        // 2.
        host.tick(21);
        assertNull(task(a));
        assertNull(task(b));
        assertEquals(2, cap(b, FIREBOLT));
        assertEquals(0, NmsAttachments.unpaid(b).get(FIREBOLT)); // taught, not paid
        startSession(a, b, 3);
        // Moving Bob 30 away during a level 3 lesson ends both tasks on the next tick without
        // granting anything, so his cap stays 2.
        b.setPos(30, 0, 0);
        host.tick(1);
        assertNull(task(a));
        assertNull(task(b));
        assertEquals(2, cap(b, FIREBOLT));
    }

    // J10: save (new, overwrite, refusals), rename, delete, move, swap (skips, slot budget, timed SWAP blocking edits).
    @Test
    void presets() {
        ServerPlayer a = host.join("Alice");
        host.op(a);
        host.command(a, "nomorespellbooks_learn_spell all");
        // With nothing installed the save is refused; a blank name is refused because names are
        // trimmed, as the stored "P3" later shows.
        host.send(a, new SavePreset(-1, "Empty"));
        assertEquals("Install some spells before saving a preset", actionBar(a));
        host.send(a, new InstallSpell(FIREBOLT, 2));
        host.send(a, new SavePreset(-1, "   "));
        assertEquals("Preset names must be 1 to 24 characters", actionBar(a));
        // Eight trimmed saves, P0 to P7, reach the limit, so the ninth gets the refusal as the
        // last action bar line.
        for (int i = 0; i < 8; i++) host.send(a, new SavePreset(-1, " P" + i + " "));
        host.send(a, new SavePreset(-1, "P8"));
        assertEquals("You can have at most 8 presets", actionBar(a).lines().reduce((x, y) -> y).orElseThrow());
        // Read once; the asserts below see later changes through this same object.
        SpellPresets presets = NmsAttachments.presets(a);
        host.send(a, new InstallSpell(HEAL, 3));
        // Index 1 overwrites P1 with both installed spells as Two, index 0 becomes One, P2 is
        // deleted, and MovePreset(1, -5) puts Two first.
        host.send(a, new SavePreset(1, "Two"));
        host.send(a, new RenamePreset(0, "One"));
        host.send(a, new DeletePreset(2));
        host.send(a, new MovePreset(1, -5));
        assertEquals(List.of("Two", "One", "P3", "P4", "P5", "P6", "P7"), presets.list().stream().map(SpellPresets.Preset::name).toList());
        assertEquals(2, presets.get(0).orElseThrow().entries().size());
        // Heal is uninstalled and firebolt unlearned, so the swap to Two reinstalls heal and names
        // the skipped firebolt.
        host.send(a, new Uninstall(HEAL));
        host.send(a, new UnlearnSpell(FIREBOLT));
        actionBar(a);
        host.send(a, new SwapPreset(0));
        assertEquals("Swapped to Two (skipped: Firebolt)", actionBar(a));
        assertEquals(0, presets.active());
        assertEquals(List.of(HEAL), NmsAttachments.installed(a).entries().stream().map(e -> e.spellId()).toList());
        // With slots enabled and a base of 0, the same swap is refused because heal needs one
        // slot.
        host.setConfig("enableSpellSlots", "true");
        Host.attribute(a, "nomorespellbooks:spell_slots").setBaseValue(0);
        host.send(a, new SwapPreset(0));
        assertEquals("This preset needs 1 spell slots; you have 0", actionBar(a));
        host.setConfig("enableSpellSlots", "false");
        host.command(a, "nomorespellbooks_learn_spell irons_spellbooks:firebolt");
        // Timed installs at 10 ticks with nothing installed turn Two's two entries into one SWAP
        // task of 2 × 10 = 20 ticks.
        host.command(a, "gamerule nmsSpellInstallTakesTime true");
        host.command(a, "gamerule nmsSpellInstallTimeTicks 10");
        host.send(a, new Uninstall(HEAL));
        host.send(a, new SwapPreset(0));
        assertEquals(SpellTask.Kind.SWAP, task(a).kind());
        assertEquals(20, task(a).totalTicks());
        actionBar(a);
        // Preset edits are refused while the swap runs, so 7 presets remain after it ends.
        host.send(a, new DeletePreset(0));
        assertEquals("A preset swap is in progress", actionBar(a));
        host.tick(20);
        assertNull(task(a));
        assertEquals(2, NmsAttachments.installed(a).entries().size());
        assertEquals(7, presets.size());
    }

    // J11: ops grant, players learn from their own scrolls (not while learning takes time), only self, suggestions.
    @Test
    void learnCommand() {
        ServerPlayer a = host.join("Alice"), b = host.join("Bob");
        host.op(a);
        // The command returns 1 on success and 0 on refusal; an op may target another player.
        assertEquals(1, host.command(a, "nomorespellbooks_learn_spell Bob irons_spellbooks:heal 4"));
        assertEquals(4, cap(b, HEAL));
        // Bob holds a level 2 fireball scroll, the only spell a non-op may learn here.
        host.giveScroll(b, "irons_spellbooks:fireball", 2);
        assertEquals(0, host.command(b, "nomorespellbooks_learn_spell Alice all"));
        assertEquals("You can only target yourself.", chat(b));
        // A non-op's suggestions are all plus the spells on scrolls they hold; an op gets a longer
        // list.
        assertEquals(List.of("all", "irons_spellbooks:fireball"), suggest(b, "nomorespellbooks_learn_spell Bob "));
        assertEquals(56, suggest(a, "nomorespellbooks_learn_spell Bob ").size());
        // With timed learning the command is refused with a message that points to the codex.
        host.command(a, "gamerule nmsSpellLearnTakesTime true");
        assertEquals(0, host.command(b, "nomorespellbooks_learn_spell all"));
        assertTrue(actionBar(b).contains("codex"));
        host.command(a, "gamerule nmsSpellLearnTakesTime false");
        // Once learning is untimed, Bob learns fireball at the scroll's level 2, and firebolt
        // stays unlearned.
        assertEquals(1, host.command(b, "nomorespellbooks_learn_spell Bob irons_spellbooks:fireball"));
        assertEquals(2, cap(b, irons("fireball")));
        assertEquals(0, cap(b, FIREBOLT));
    }

    /**
     * Completion candidates for a partial command line as typed by p.
     */
    List<String> suggest(ServerPlayer p, String line) {
        return server.getCommands().suggest(new CommandSourceStack(p), line);
    }

    // J12: unlearn refused for non-ops when allowUnlearn is false, only self, suggestions from the caller's learned spells.
    @Test
    void unlearnCommand() {
        ServerPlayer a = host.join("Alice"), b = host.join("Bob");
        host.op(a);
        // @a gives heal to both players at level 10, as the later checks show; firebolt goes only
        // to Bob.
        host.command(a, "nomorespellbooks_learn_spell @a irons_spellbooks:heal");
        host.command(a, "nomorespellbooks_learn_spell Bob irons_spellbooks:firebolt");
        // Suggestions come from the caller's own learned spells, even when another player is
        // named.
        assertEquals(List.of("all", "irons_spellbooks:firebolt", "irons_spellbooks:heal"), suggest(b, "nomorespellbooks_unlearn Alice "));
        // With allowUnlearn false, Bob's own unlearn is refused, yet an op can still remove Bob's
        // heal.
        host.setConfig("allowUnlearn", "false");
        assertEquals(0, host.command(b, "nomorespellbooks_unlearn irons_spellbooks:heal"));
        assertEquals(10, cap(b, HEAL));
        assertEquals(1, host.command(a, "nomorespellbooks_unlearn Bob irons_spellbooks:heal"));
        assertEquals(0, cap(b, HEAL));
        host.setConfig("allowUnlearn", "true");
        // Drains earlier chat so the next assert reads only the refusal.
        chat(b);
        // A non-op naming another player is refused, and Alice keeps her heal at 10.
        assertEquals(0, host.command(b, "nomorespellbooks_unlearn Alice all"));
        assertEquals("You can only target yourself.", chat(b));
        assertEquals(10, cap(a, HEAL));
        // all clears every learned spell.
        assertEquals(1, host.command(b, "nomorespellbooks_unlearn all"));
        assertTrue(NmsAttachments.learned(b).ids().isEmpty());
    }

    // J13: installed spells follow the spellbook slot's own options in Iron's selection, in order.
    @Test
    void spellSelection() {
        ServerPlayer a = host.join("Alice");
        host.op(a);
        host.command(a, "nomorespellbooks_learn_spell all");
        // Install order, heal then firebolt, becomes the selection order after the book's own
        // spell.
        host.send(a, new InstallSpell(HEAL, 2));
        host.send(a, new InstallSpell(FIREBOLT, 3));
        ItemStack book = host.giveSpellbook(a, BOLT.toString(), "1");
        // The book goes into slot 0 of the curios spellbook handler, where the selection manager
        // finds it.
        CuriosApi.getCuriosInventory(a).orElseThrow().getStacksHandler("spellbook").orElseThrow().getStacks().setStackInSlot(0, book);
        List<SpellSelectionManager.SelectionOption> options = new SpellSelectionManager(a).getAllSpells();
        // The book's spell takes index 0, and the installed spells follow as slots 1 and 2 at
        // their installed levels.
        assertEquals("[spellbook[0]#0=irons_spellbooks:lightning_bolt@1, spellbook[1]#1=irons_spellbooks:heal@2, "
                + "spellbook[2]#2=irons_spellbooks:firebolt@3]", options.toString());
    }

    // J14: respawn and dimension change resync, Clone keeps the slot base, attachments survive death and rejoin, logout and death end a teach session.
    @Test
    void deathRespawnAndRejoin() {
        ServerPlayer[] ab = teacherAndLearner();
        ServerPlayer a = ab[0], b = ab[1];
        host.send(a, new InstallSpell(FIREBOLT, 2));
        host.send(a, new SavePreset(-1, "Fire"));
        // A base of 14 tests that the attribute base survives respawn.
        Host.attribute(a, "nomorespellbooks:spell_slots").setBaseValue(14);
        // Cleared so that the counts cover only the dimension change and the death.
        Net.log.clear();
        host.changeDimension(a, "minecraft:the_nether");
        assertEquals(1, Net.count("S->C nomorespellbooks:sync_installed to Alice"));
        // kill returns the respawned player, so a is replaced; the respawn sends the second sync.
        a = host.kill(a);
        assertEquals(2, Net.count("S->C nomorespellbooks:sync_installed to Alice"));
        assertEquals(14, Host.attribute(a, "nomorespellbooks:spell_slots").getBaseValue());
        assertEquals(3, cap(a, FIREBOLT));
        assertEquals(2, NmsAttachments.installed(a).find(FIREBOLT).orElseThrow().level());
        host.changeDimension(b, "minecraft:the_nether");
        startSession(a, b, 1);
        // Killing the learner ends both tasks, and the teacher's last action bar line reports the
        // interruption.
        b = host.kill(b);
        assertNull(task(a));
        assertNull(task(b));
        assertEquals("The teaching session was interrupted", actionBar(a).lines().reduce((x, y) -> y).orElseThrow());
        startSession(a, b, 1);
        // The teacher logging out also ends the learner's task.
        host.leave(a);
        assertNull(task(b));
        // After rejoining, the cap, installed level, slot base and preset name are all restored.
        a = host.join("Alice");
        assertEquals(3, cap(a, FIREBOLT));
        assertEquals(2, NmsAttachments.installed(a).find(FIREBOLT).orElseThrow().level());
        assertEquals(14, Host.attribute(a, "nomorespellbooks:spell_slots").getBaseValue());
        assertEquals("Fire", NmsAttachments.presets(a).get(0).orElseThrow().name());
    }
}
