/*
 * Unit tests for the teaching and preset rules and for the TeachOffers, SpellPresets and
 * InstalledSpells data holders, each checked through boundary cases with no running game.
 * TeachOffers is reached only through static calls, so its state carries from one call to the next
 * within teachOffers. presets() and names() build a SpellPresets and print it as one string, so
 * index bookkeeping after each step can be compared in a single assert.
 */
package com.obretia.nomorespellbooks;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.JsonOps;
import com.google.gson.JsonParser;
import com.obretia.nomorespellbooks.data.InstalledEntry;
import com.obretia.nomorespellbooks.data.InstalledSpells;
import com.obretia.nomorespellbooks.data.SpellPresets;
import com.obretia.nomorespellbooks.data.TeachOffers;
import com.obretia.nomorespellbooks.logic.PresetRules;
import com.obretia.nomorespellbooks.logic.TeachRules;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class TeachPresetRulesTest {
    /**
     * Every test id uses the namespace "t", so id("x") and id("y") differ only by path.
     */
    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("t", path);
    }

    // J9: offered level bounds, no refresher lessons, range and decline cooldown edges, kept target.
    @Test
    void teachRules() {
        // These four cases keep the result between 1 and the smaller of the last two arguments: 5
        // drops to 3, 0 rises to 1 although the second argument is 0, and 9 drops to 2 when the
        // third argument is 2.
        assertEquals(3, TeachRules.clampTeachLevel(5, 1, 10, 3));
        assertEquals(1, TeachRules.clampTeachLevel(0, 0, 10, 3));
        assertEquals(3, TeachRules.clampTeachLevel(2, 4, 10, 3)); // min above the cap collapses to the cap
        assertEquals(2, TeachRules.clampTeachLevel(9, 1, 2, 5));
        // Teaching is allowed for (4, 2, 3) but refused once the second argument reaches the
        // third, when the first is below the third, and when the third is 0.
        assertTrue(TeachRules.canTeach(4, 2, 3));
        assertFalse(TeachRules.canTeach(4, 3, 3));
        assertFalse(TeachRules.canTeach(2, 0, 3));
        assertFalse(TeachRules.canTeach(4, -1, 0));
        // The range boundary lies at 8 squared: 64 passes and 64.01 fails, while a limit of 0 lets
        // even 1e9 through.
        assertTrue(TeachRules.inRange(64, 8));
        assertFalse(TeachRules.inRange(64.01, 8));
        assertTrue(TeachRules.inRange(1e9, 0));
        // A decline at tick 1000 with a 200-tick cooldown still blocks at 1199 and stops blocking
        // at exactly 1200.
        assertTrue(TeachRules.isDeclineCoolingDown(1199, 1000, 200));
        assertFalse(TeachRules.isDeclineCoolingDown(1200, 1000, 200));
        // The two new String("b") values are equal but distinct objects, which lets the asserts
        // below tell identity from equality.
        String a = "a", b = new String("b"), b2 = new String("b");
        String[] shown = {a, b};
        assertSame(b, TeachRules.keepIfShown(b, shown));
        // b2 equals b but is not the same object, and the result is the first shown entry, so
        // keepIfShown matches by identity and falls back to shown[0].
        assertSame(a, TeachRules.keepIfShown(b2, shown));
    }

    // J9: offers expire after their tick, are taken once, a newer offer survives, decline cooldown per ordered pair, forget.
    @Test
    void teachOffers() {
        // Fresh random UUIDs keep these keys apart from anything else stored through TeachOffers'
        // static calls.
        UUID t = UUID.randomUUID(), l = UUID.randomUUID(), l2 = UUID.randomUUID();
        TeachOffers.put(l, new TeachOffers.Offer(t, id("x"), 2, 100));
        // The offer made with tick 100 still counts at tick 100 and is gone at 101, so it expires
        // only after its tick.
        assertTrue(TeachOffers.hasPending(l, 100));
        assertNull(TeachOffers.get(l, 101));
        // Asking at the earlier tick 50 still finds nothing, which shows that the get at 101
        // removed the expired entry.
        assertFalse(TeachOffers.hasPending(l, 50)); // the expired offer was dropped
        TeachOffers.Offer second = new TeachOffers.Offer(t, id("y"), 1, 700);
        TeachOffers.put(l, second);
        // A take hands over the offer and removes it, so a second take at the same tick gets null.
        assertSame(second, TeachOffers.take(l, 600));
        assertNull(TeachOffers.take(l, 600));
        TeachOffers.recordDecline(t, l, 1000);
        // Declines are kept per ordered teacher and learner pair: tick 1000 plus 200 blocks up to
        // 1199, and the reversed pair is not blocked.
        assertTrue(TeachOffers.isDeclineCoolingDown(t, l, 1199));
        assertFalse(TeachOffers.isDeclineCoolingDown(t, l, 1200));
        assertFalse(TeachOffers.isDeclineCoolingDown(l, t, 1100));
        TeachOffers.put(l2, new TeachOffers.Offer(t, id("x"), 1, 700));
        // Forgetting the teacher drops both its pending offer to l2 and its recorded decline
        // against l.
        TeachOffers.forget(t);
        assertFalse(TeachOffers.hasPending(l2, 0));
        assertFalse(TeachOffers.isDeclineCoolingDown(t, l, 1100));
    }

    // J10: names, swap time for fresh spells only, selection clamp, neighbour move, wheel slices.
    @Test
    void presetRules() {
        // Names are trimmed before the length check: 24 characters with padding pass, 25 fail, and
        // blank or null fail.
        assertTrue(PresetRules.validName(" " + "x".repeat(24) + " "));
        assertFalse(PresetRules.validName("x".repeat(25)));
        assertFalse(PresetRules.validName("   "));
        assertFalse(PresetRules.validName(null));
        // Only spells missing from the second list cost time: b and c are new, so 2 × 40 = 80
        // ticks; either flag false or a negative tick count gives 0.
        assertEquals(80, PresetRules.swapTicks(true, true, 40, List.of("a", "b", "c"), List.of("a")));
        assertEquals(0, PresetRules.swapTicks(true, false, 40, List.of("b"), List.of()));
        assertEquals(0, PresetRules.swapTicks(false, true, 40, List.of("b"), List.of()));
        assertEquals(0, PresetRules.swapTicks(true, true, -5, List.of("b"), List.of()));
        // A selection past the end drops to the last index (5 with 3 presets gives 2), a negative
        // one rises to 0, and an empty list gives 0.
        assertEquals(2, PresetRules.selectionAfterSwap(5, 3));
        assertEquals(0, PresetRules.selectionAfterSwap(-1, 3));
        assertEquals(0, PresetRules.selectionAfterSwap(4, 0));
        List<String> abc = List.of("a", "b", "c");
        // Moving index 1 by -1 swaps it with its neighbour; a move off either end returns the list
        // unchanged.
        assertEquals(List.of("b", "a", "c"), PresetRules.move(abc, 1, -1));
        assertEquals(abc, PresetRules.move(abc, 2, 1));
        assertEquals(abc, PresetRules.move(abc, 0, -1));
        // (1, 1) sits too near the centre for the last argument 5 and yields -1, as does a wheel
        // of 0 slices even at distance 10.
        assertEquals(-1, PresetRules.sliceAt(1, 1, 4, 5));
        assertEquals(-1, PresetRules.sliceAt(0, -10, 0, 5));
        // (0, -10) gives 0, (10, 0) gives 1, (0, 10) gives 2 and (-10, 0) gives 3; (-1, -10), just
        // beside (0, -10), still gives 0, so slice 0 spans both sides of that direction.
        assertEquals(List.of(0, 1, 2, 3, 0), List.of(PresetRules.sliceAt(0, -10, 4, 5), PresetRules.sliceAt(10, 0, 4, 5),
                PresetRules.sliceAt(0, 10, 4, 5), PresetRules.sliceAt(-10, 0, 4, 5), PresetRules.sliceAt(-1, -10, 4, 5)));
    }

    /**
     * Each preset gets the given name and one entry, id("s") at level 1; active is passed through
     * as given.
     */
    static SpellPresets presets(int active, String... names) {
        return new SpellPresets(java.util.Arrays.stream(names)
                .map(n -> new SpellPresets.Preset(n, List.of(new InstalledEntry(id("s"), 1)))).toList(), active);
    }

    static String names(SpellPresets p) {
        return p.list().stream().map(SpellPresets.Preset::name).toList() + "@" + p.active();
    }

    // J10: delete and move keep the active index on its preset; bad saved index, full list, bad setActive.
    @Test
    void presetIndexKeeping() {
        // Active starts on C at index 2; removing A before it shifts the index to 1 so it still
        // names C, and removing D after it leaves the index alone.
        SpellPresets p = presets(2, "A", "B", "C", "D");
        p.remove(0);
        assertEquals("[B, C, D]@1", names(p));
        p.remove(2);
        assertEquals("[B, C]@1", names(p));
        // Index 5 is out of range and changes nothing, as the next result [C, B]@0 shows.
        p.remove(5);
        // Moving C up carries the active index with it to 0; moving B back up leaves C at 1, and a
        // move down from the last slot does nothing.
        p.move(1, -1);
        assertEquals("[C, B]@0", names(p));
        p.move(1, -1);
        assertEquals("[B, C]@1", names(p));
        p.move(1, 1);
        assertEquals("[B, C]@1", names(p));
        // Removing the active preset itself leaves no active one, shown as -1.
        p.remove(1);
        assertEquals("[B]@-1", names(p));
        // A saved active index of 3 with only one preset loads as -1 rather than a clamped index.
        SpellPresets saved = SpellPresets.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"presets\":[{\"name\":\"A\",\"entries\":[]}],\"active\":3}")).getOrThrow();
        assertEquals("[A]@-1", names(saved));
        // Eight presets fill the list, so a ninth add returns false and the size stays 8;
        // setActive(8) past the end also gives -1.
        SpellPresets full = presets(0, "1", "2", "3", "4", "5", "6", "7", "8");
        assertFalse(full.add(new SpellPresets.Preset("9", List.of())));
        assertEquals(8, full.size());
        full.setActive(8);
        assertEquals(-1, full.active());
    }

    // J6/J10: reorder puts listed spells first once each, ignores unknown ids, keeps the rest in order.
    @Test
    void installedReorder() {
        InstalledSpells s = new InstalledSpells();
        for (String n : List.of("a", "b", "c", "d")) s.put(id(n), 1);
        // Putting b again at level 3 updates it in place, as its position in the expected order
        // below shows.
        s.put(id("b"), 3);
        // c and a go first, each once; the unknown x is skipped, and b then d follow in their
        // earlier order.
        s.reorder(List.of(id("c"), id("x"), id("c"), id("a")));
        assertEquals(List.of(new InstalledEntry(id("c"), 1), new InstalledEntry(id("a"), 1),
                new InstalledEntry(id("b"), 3), new InstalledEntry(id("d"), 1)), s.entries());
    }
}
