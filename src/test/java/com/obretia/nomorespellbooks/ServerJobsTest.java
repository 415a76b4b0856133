/*
 * Exercises the mod's server jobs, each on a fresh server loaded with the s1 datapack:
 * registration at load, seeding and syncing on login, datapack tables, settings pushes, learning,
 * installing, unlearning and cancelling tasks. Actions arrive as payloads sent on a player's
 * behalf. Results are read from the attachments, from Iron's learned set, from the inventory, from
 * the cleared action-bar log and from the network log counted by Net.count. Game rules change
 * through commands, so rule() ops the player before each one.
 */
package com.obretia.nomorespellbooks;

import static org.junit.jupiter.api.Assertions.*;

import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.data.*;
import com.obretia.nomorespellbooks.network.NmsPayloads.*;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.GameRules;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

import stubhost.Host;
import stubhost.Net;

class ServerJobsTest extends HostTest {
    /**
     * Supplies the spell times and costs that the timings and slot totals below rely on.
     */
    static final Path PACK = Path.of("src/test/resources/s1");
    static final ResourceLocation FIREBOLT = id("firebolt"), FIREBALL = id("fireball"), HEAL = id("heal"),
            BOLT = id("lightning_bolt"), ELDRITCH = id("eldritch_blast");

    @Override
    protected Path datapack() {
        return PACK;
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("irons_spellbooks", path);
    }

    static LearnedSpells learned(ServerPlayer p) {
        return NmsAttachments.learned(p);
    }

    /**
     * Null while the player has no running task.
     */
    static SpellTask task(ServerPlayer p) {
        return NmsAttachments.task(p).get();
    }

    /**
     * Whether Iron's own synced data marks the spell learned, separate from this mod's learned
     * caps.
     */
    static boolean irons(ServerPlayer p, ResourceLocation spell) {
        return MagicData.getPlayerMagicData(p).getSyncedData().isSpellLearned(SpellRegistry.getSpell(spell));
    }

    /**
     * One "count path" entry per non-empty stack, in inventory order, e.g. "1 common_ink".
     */
    static List<String> items(ServerPlayer p) {
        return p.getInventory().items.stream().filter(s -> !s.isEmpty()).map(s -> s.getCount() + " " + s.getItem().getId().getPath()).toList();
    }

    static AttributeInstance slots(ServerPlayer p) {
        return Host.attribute(p, "nomorespellbooks:spell_slots");
    }

    void rule(ServerPlayer p, String rule, Object value) {
        host.op(p);
        host.command(p, "gamerule " + rule + " " + value);
    }

    static List<InstalledEntry> installed(ServerPlayer p) {
        return NmsAttachments.installed(p).entries();
    }

    // J1: attachments, spell_slots on players, both config specs, 22 payloads, game rules, commands, reload listeners.
    @Test
    void modLoads() {
        // Seven attachment types are registered.
        assertEquals(7, DeferredRegister.BY_REGISTRY.get(NeoForgeRegistries.Keys.ATTACHMENT_TYPES.location()).size());
        assertNotNull(slots(host.join("Alice")));
        assertEquals(List.of(ModConfig.Type.COMMON, ModConfig.Type.CLIENT), host.container.getConfigs().stream().map(ModConfig::getType).toList());
        assertEquals(List.of(Config.SPEC, Config.CLIENT_SPEC), host.container.getConfigs().stream().map(ModConfig::getSpec).toList());
        assertEquals(22, Net.registrations().size());
        // Of the 22 payloads, 15 go to the server and the other 7 to clients.
        assertEquals(15, Net.registrations().values().stream().filter(Net.Registration::toServer).count());
        assertEquals(9, GameRules.keys().keySet().stream().filter(k -> k.startsWith("nms")).count());
        var root = server.getCommands().getDispatcher().getRoot();
        assertNotNull(root.getChild("nomorespellbooks_learn_spell"));
        assertNotNull(root.getChild("nomorespellbooks_unlearn"));
        List<?> reloads = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners().stream().map(Object::getClass).toList();
        // Both tables reload, spell times before spell costs.
        assertEquals(List.of(SpellTimesReload.class, SpellCostsReload.class), reloads);
    }

    // J2: spell_slots seeded from defaultSpellSlots on the first login only; settings and state reach the client.
    @Test
    void loginSeedsSlotsOnceAndSyncs() {
        host.setConfig("defaultSpellSlots", "4");
        ServerPlayer a = host.join("Alice");
        assertEquals(4, slots(a).getBaseValue());
        // The changed base value must survive a relog, and the raised default of 9 must not be
        // applied again.
        slots(a).setBaseValue(7);
        learned(a).learn(FIREBOLT, 3);
        host.leave(a);
        host.setConfig("defaultSpellSlots", "9");
        // Cleared so the counts below cover only the second login.
        Net.log.clear();
        a = host.join("Alice");
        assertEquals(7, slots(a).getBaseValue());
        assertEquals(2, Net.count("S->C nomorespellbooks:sync_settings to Alice")); // datapack sync + login
        assertEquals(1, Net.count("S->C nomorespellbooks:sync_learned to Alice"));
        assertEquals(Map.of(FIREBOLT, 3), NmsClientData.LEARNED);
    }

    // J3: nms_spell_times / nms_spell_costs read on /reload from every namespace, bad files and entries skipped and logged, tables on the client.
    @Test
    void datapackTables() {
        // Restarts with no datapack so the client tables start empty; pointing the host at PACK
        // makes /reload read it.
        server = host.startServer(null);
        ServerPlayer a = host.join("Alice");
        host.op(a);
        assertTrue(NmsClientData.costs.view().isEmpty());
        host.datapack = PACK;
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures System.err to read the skip messages; the finally block restores it even if the
        // command throws.
        System.setErr(new PrintStream(log, true));
        try {
            host.command(a, "reload");
        } finally {
            System.setErr(err);
        }
        assertEquals(Map.of(FIREBALL, new SpellTimes.Entry(100, 40), HEAL, new SpellTimes.Entry(60, -1)), NmsClientData.times.view());
        assertEquals(Set.of(BOLT, FIREBALL, FIREBOLT), NmsClientData.costs.view().keySet());
        // In this pack firebolt costs 2 at level 3.
        assertEquals(2, NmsClientData.costs.costAt(FIREBOLT, 3));
        assertEquals(3, NmsClientData.costs.costAt(FIREBALL, 1));
        // A malformed file is skipped whole, while bad entries in otherwise readable files are
        // skipped one at a time.
        assertTrue(log.toString().contains("Skipping malformed spell-time file nomorespellbooks:b"), log::toString);
        assertTrue(log.toString().contains("nomorespellbooks:a: skipping irons_spellbooks:heal: cost must be >= 0"), log::toString);
        assertTrue(log.toString().contains("nomorespellbooks:a: skipping bad spell id \"Bad Id\""), log::toString);
        assertTrue(log.toString().contains("nomorespellbooks:b: skipping missing \"values\" object"), log::toString);
    }

    // J4: a COMMON config reload and an nms* game rule change resend SyncSettings to every player; a CLIENT reload does not.
    @Test
    void settingsPush() {
        ServerPlayer a = host.join("Alice");
        host.join("Bob");
        Net.log.clear();
        // uiStyle is a client setting, so changing it pushes nothing.
        host.setConfig("uiStyle", "1");
        assertEquals(0, Net.count("S->C nomorespellbooks:sync_settings"));
        host.setConfig("allowUnlearn", "false");
        // allowUnlearn is a common setting, so one push reaches Bob and updates the client mirror.
        assertEquals(1, Net.count("S->C nomorespellbooks:sync_settings to Bob"));
        assertFalse(NmsClientData.unlearnEnabled);
        rule(a, "nmsSpellTeachRange", 3);
        // The count is cumulative: the game rule change is the second push to Bob.
        assertEquals(2, Net.count("S->C nomorespellbooks:sync_settings to Bob"));
        assertEquals(3, NmsClientData.teachRange);
    }

    // J5: LearnSpell: instant (scroll consumed, Iron's flag), locked refused, timed LEARN from rules + table, abort when the scroll leaves.
    @Test
    void learnFromScroll() {
        ServerPlayer a = host.join("Alice");
        host.giveScroll(a, FIREBOLT.toString(), 3);
        // The first argument is the inventory slot, 0 for the only scroll.
        host.send(a, new LearnSpell(0, FIREBOLT, 3));
        assertEquals(3, learned(a).cap(FIREBOLT));
        assertEquals(List.of(), items(a));
        assertTrue(irons(a, FIREBOLT));
        host.giveScroll(a, ELDRITCH.toString(), 1);
        host.send(a, new LearnSpell(0, ELDRITCH, 1));
        // Eldritch is locked, so learning is refused with an action-bar message and the scroll
        // stays.
        assertEquals(0, learned(a).cap(ELDRITCH));
        assertEquals("You have not learned this spell", actionBar(a));
        // With the scroll kept and learning timed, the task below runs its full length.
        host.setConfig("consumeScrollOnLearn", "false");
        rule(a, "nmsSpellLearnTakesTime", true);
        rule(a, "nmsSpellLearnTimeTicksPerLevel", 10);
        host.giveScroll(a, HEAL.toString(), 3);
        host.send(a, new LearnSpell(1, HEAL, 3));
        assertEquals(new SpellTask(SpellTask.Kind.LEARN, HEAL, 3, 1, 80, 80), task(a)); // 60 from the table + 2 * 10
        // One tick short of 80, nothing is learned; the task completes on tick 80.
        host.tick(79);
        assertEquals(0, learned(a).cap(HEAL));
        host.tick(1);
        assertEquals(3, learned(a).cap(HEAL));
        // The refused eldritch scroll and the kept heal scroll both remain.
        assertEquals(List.of("1 scroll", "1 scroll"), items(a));
        host.giveScroll(a, FIREBALL.toString(), 2);
        host.send(a, new LearnSpell(2, FIREBALL, 2));
        assertEquals(140, task(a).totalTicks());
        // Tossing slot 2 removes the fireball scroll, so the next tick aborts the task as it can
        // no longer finish.
        host.toss(a, 2);
        host.tick(1);
        assertNull(task(a));
        assertEquals(0, learned(a).cap(FIREBALL));
        assertTrue(actionBar(a).endsWith("Fireball was aborted: it can no longer finish"));
    }

    // J6: install / SetLevel / SetChosenLevel / reorder / uninstall with learned cap, clamping, slot budget and a timed INSTALL.
    @Test
    void installAndEdit() {
        host.setConfig("enableSpellSlots", "true");
        ServerPlayer a = host.join("Alice");
        slots(a).setBaseValue(4);
        learned(a).learn(FIREBOLT, 3);
        learned(a).learn(FIREBALL, 5);
        learned(a).learn(HEAL, 2);
        // Lightning bolt is not learned, so installing it does nothing.
        host.send(a, new InstallSpell(BOLT, 1));
        host.send(a, new InstallSpell(FIREBOLT, 9));
        assertEquals(List.of(new InstalledEntry(FIREBOLT, 3)), installed(a)); // cost 2
        host.send(a, new InstallSpell(FIREBALL, 1));
        // Fireball needs 3, but firebolt at level 3 leaves only 2 of the 4 slots free.
        assertEquals("Not enough spell slots: needs 3, 2 free", actionBar(a));
        // Level 0 is raised to 1, which lowers firebolt's cost enough to let fireball in.
        host.send(a, new SetLevel(FIREBOLT, 0));
        host.send(a, new InstallSpell(FIREBALL, 1));
        assertEquals(List.of(new InstalledEntry(FIREBOLT, 1), new InstalledEntry(FIREBALL, 1)), installed(a));
        // SetLevel also records the level as the chosen level.
        assertEquals(1, NmsAttachments.chosen(a).get(FIREBOLT));
        host.send(a, new SetLevel(FIREBOLT, 3));
        assertEquals("Not enough spell slots: needs 2, 0 free", actionBar(a));
        host.send(a, new ReorderInstalled(List.of(FIREBALL, FIREBOLT)));
        assertEquals(List.of(new InstalledEntry(FIREBALL, 1), new InstalledEntry(FIREBOLT, 1)), installed(a));
        host.send(a, new Uninstall(FIREBOLT));
        assertEquals(List.of(new InstalledEntry(FIREBALL, 1)), installed(a));
        host.send(a, new SetChosenLevel(HEAL, 9));
        // The chosen level is clamped to heal's cap of 2.
        assertEquals(2, NmsAttachments.chosen(a).get(HEAL));
        rule(a, "nmsSpellInstallTakesTime", true);
        host.send(a, new InstallSpell(HEAL, 1));
        // The timed install uses heal's chosen level 2, not the level 1 that was sent.
        assertEquals(new SpellTask(SpellTask.Kind.INSTALL, HEAL, 2, -1, 100, 100), task(a));
        // After the task's 100 ticks, heal is appended after fireball.
        host.tick(100);
        assertEquals(List.of(new InstalledEntry(FIREBALL, 1), new InstalledEntry(HEAL, 2)), installed(a));
    }

    // J7: unlearn refused when disabled; ink for half the paid level, none for taught levels; Iron's learned set reconciled.
    @Test
    void unlearn() {
        ServerPlayer a = host.join("Alice"), b = host.join("Bob");
        learned(a).learn(HEAL, 3);
        learned(b).learn(HEAL, 10);
        // Eldritch is learned only in Iron's data, and unlearning heal must leave it in place.
        MagicData.getPlayerMagicData(a).getSyncedData().learnSpell(SpellRegistry.getSpell(ELDRITCH));
        // Bob teaches Alice heal 10 on top of the level 3 she paid for.
        host.send(b, new TeachRequest(a.getUUID(), HEAL, 10));
        host.send(a, new TeachAnswer(true));
        assertEquals(10, learned(a).cap(HEAL));
        assertTrue(irons(a, HEAL));
        host.setConfig("allowUnlearn", "false");
        // With unlearning disabled the request is refused and the cap stays at 10.
        host.send(a, new UnlearnSpell(HEAL));
        assertTrue(actionBar(a).endsWith("Unlearning spells is disabled"));
        assertEquals(10, learned(a).cap(HEAL));
        host.setConfig("allowUnlearn", "true");
        host.send(a, new UnlearnSpell(HEAL));
        assertEquals(0, learned(a).cap(HEAL));
        assertEquals(List.of("1 common_ink"), items(a)); // paid 3 -> level 1; the taught 4..10 give nothing
        assertFalse(irons(a, HEAL));
        assertTrue(irons(a, ELDRITCH));
        host.send(b, new UnlearnSpell(HEAL));
        assertEquals(List.of("1 uncommon_ink"), items(b)); // paid 10 -> level 5
        learned(b).learn(FIREBOLT, 10);
        // With refunds off, unlearning returns no ink, so the inventory is unchanged.
        host.setConfig("refundInkOnUnlearn", "false");
        host.send(b, new UnlearnSpell(FIREBOLT));
        assertEquals(List.of("1 uncommon_ink"), items(b));
    }

    // J8: CancelTask ends a running task, also a teach session while it locks the codex (both sides end).
    @Test
    void cancelTask() {
        ServerPlayer a = host.join("Alice"), b = host.join("Bob");
        learned(a).learn(FIREBOLT, 1);
        learned(b).learn(HEAL, 5);
        rule(a, "nmsSpellInstallTakesTime", true);
        host.send(a, new InstallSpell(FIREBOLT, 1));
        assertNotNull(task(a));
        host.send(a, new CancelTask());
        // Cancelling clears the task at once, and the 100 ticks below never install firebolt.
        assertNull(task(a));
        assertTrue(actionBar(a).endsWith("Task cancelled"));
        host.tick(100);
        assertEquals(List.of(), installed(a));
        // With learning timed, the accepted teach becomes a running session that locks Alice's
        // codex.
        rule(a, "nmsSpellLearnTakesTime", true);
        host.send(b, new TeachRequest(a.getUUID(), HEAL, 5));
        host.send(a, new TeachAnswer(true));
        host.send(a, new InstallSpell(FIREBOLT, 1));
        assertTrue(actionBar(a).endsWith("The codex is locked during a teaching session"));
        // Cancelling on Alice's side ends both players' tasks, so heal is never learned.
        host.send(a, new CancelTask());
        assertNull(task(a));
        assertNull(task(b));
        host.tick(1000);
        assertEquals(0, learned(a).cap(HEAL));
    }
}
