/*
 * Unit checks for the pure rule helpers (slot prices, install clamps, the paid ledger, learn
 * timing), the two JSON data formats and the network payload codecs. The rule tests pass plain
 * numbers to static methods and need no server. The data tests parse JSON text through
 * SpellCosts.parse or SpellTimes.CODEC. The payload test sends each value through hex, which
 * encodes, dumps and decodes it in one buffer. The static helpers keep no state between tests.
 */
package com.obretia.nomorespellbooks;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.obretia.nomorespellbooks.data.*;
import com.obretia.nomorespellbooks.logic.*;
import com.obretia.nomorespellbooks.network.NmsPayloads.*;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.*;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ServerRulesTest {
    /**
     * Shared id for the codec tests; its encoded bytes appear as the ab prefix string in
     * payloadBytes.
     */
    static final ResourceLocation AB = rl("a:b");

    static ResourceLocation rl(String id) {
        return ResourceLocation.parse(id);
    }

    /** Hex of the encoded payload; it must decode back to an equal value with no bytes left. */
    static <T> String hex(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        // The dump is taken before decoding: hexDump reads between the reader and writer index
        // without moving them, while decode advances the reader index, so a later dump would be
        // empty.
        String hex = ByteBufUtil.hexDump(buf);
        assertEquals(value, codec.decode(buf));
        // No readable bytes left means decode consumed exactly what encode wrote, so a written
        // field that the decoder skips fails here.
        assertFalse(buf.isReadable());
        return hex;
    }

    /**
     * Returns the DataResult rather than the value, so tests can call getOrThrow on good input or
     * check error() on a rejected file.
     */
    static DataResult<SpellTimes> times(String json) {
        return SpellTimes.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json));
    }

    // J6: slot prices (ranges over flat, below the first range, defaults), floored budget, install and level-change fits.
    @Test
    void slotCost() {
        // Keys are starting levels and values are prices: levels 3 to 5 cost 2, and level 6 and up
        // cost 4.
        NavigableMap<Integer, Integer> ranges = new TreeMap<>(Map.of(3, 2, 6, 4));
        assertEquals(2, SlotCost.costAt(9, ranges, 5));
        assertEquals(4, SlotCost.costAt(9, ranges, 6));
        // Level 2 lies below the first key, so it costs 1 rather than the flat 9; the flat price
        // is used only when the range map is empty.
        assertEquals(1, SlotCost.costAt(9, ranges, 2));
        assertEquals(9, SlotCost.costAt(9, new TreeMap<>(), 2));
        assertEquals(1, SlotCost.costAt(null, null, 2));
        // The budget is floored, so 5.9 gives 5, and it is not negative, so -2 gives 0.
        assertEquals(5, SlotCost.budget(5.9));
        assertEquals(0, SlotCost.budget(-2));
        // The install fits when used plus price stays within budget: 3 + 2 = 5 fits a budget of 5
        // and 4 + 2 = 6 does not; with the flag false it passes even with a budget of 0.
        assertTrue(SlotCost.fitsInstall(true, 5, 3, 2));
        assertFalse(SlotCost.fitsInstall(true, 5, 4, 2));
        assertTrue(SlotCost.fitsInstall(false, 0, 4, 2));
        // The old price is swapped for the new: 5 - 2 + 3 = 6 fits a budget of 6 but not one of 5,
        // while dropping a price from 3 to 2 passes even though 7 is already over a budget of 5.
        assertTrue(SlotCost.fitsLevelChange(true, 5, 7, 3, 2));
        assertTrue(SlotCost.fitsLevelChange(true, 6, 5, 2, 3));
        assertFalse(SlotCost.fitsLevelChange(true, 5, 5, 2, 3));
        assertTrue(SlotCost.fitsLevelChange(false, 5, 5, 2, 3));
    }

    // J5, J6: install level clamped by learned cap, spell max/min and 1; unchosen opens at the cap; learnable scrolls.
    @Test
    void installRules() {
        // 7 is cut to the last argument, 3; with that raised to 9 it stops at the third argument,
        // 5.
        assertEquals(3, InstallRules.clampLevel(7, 2, 5, 3));
        assertEquals(5, InstallRules.clampLevel(7, 2, 5, 9));
        // A request of 0 is raised to the second argument, 2; when that argument is 0 the result
        // still floors at 1.
        assertEquals(2, InstallRules.clampLevel(0, 2, 5, 3));
        assertEquals(1, InstallRules.clampLevel(-4, 0, 5, 3));
        // A lower bound of 4 above a cap of 2 loses to the cap, so the result is 2.
        assertEquals(2, InstallRules.clampLevel(3, 4, 5, 2));
        // With no chosen level (null) the install opens at the cap, 3.
        assertEquals(3, InstallRules.installLevel(null, 1, 5, 3));
        assertFalse(InstallRules.canInstall(0));
        assertTrue(InstallRules.canInstall(1));
        // A scroll at 4 is learnable over a known 3 but not over an equal 3, and a true first flag
        // refuses it even from 0.
        assertTrue(InstallRules.isLearnable(false, 3, 4));
        assertFalse(InstallRules.isLearnable(false, 3, 3));
        assertFalse(InstallRules.isLearnable(true, 0, 4));
    }

    // J7: the paid ledger (absent = paid in full, taught levels unpaid, paid learns raise it) and half-level ink.
    @Test
    void paidLevelsAndRefund() {
        // A missing entry (null) counts as fully paid and returns the cap, 5; a stored 2 is
        // returned as is.
        assertEquals(5, PaidLevels.paid(null, 5));
        assertEquals(2, PaidLevels.paid(2, 5));
        // A lesson from 3 to 5 with no entry pins the ledger at 3, the levels paid before it; an
        // existing 2 is kept, because taught levels add nothing paid.
        assertEquals(3, PaidLevels.afterTaught(null, 3, 5));
        assertEquals(2, PaidLevels.afterTaught(2, 3, 5));
        // A paid learn raises the entry to 4; once it reaches the cap of 5 the result is null, so
        // the entry again means fully paid.
        assertEquals(4, PaidLevels.afterPaidLearn(2, 5, 4, 5));
        assertNull(PaidLevels.afterPaidLearn(2, 5, 5, 5));
        // The refund uses half the level rounded down, so 5 gives 2, with a floor of 1.
        assertEquals(2, InkRefund.halfLevel(5));
        assertEquals(1, InkRefund.halfLevel(1));
    }

    // J5: learn ticks: -1 inherits each field, other negatives count 0, level 0 counts as 1.
    @Test
    void learnTime() {
        // Defaults of 400 base and 200 per level at level 3 give 400 + 200 × 2 = 800, so only
        // levels above the first add time.
        assertEquals(800, LearnTime.ticks(-1, -1, 400, 200, 3));
        // A base override of 100 keeps the inherited 200 per level: 100 + 400 = 500.
        assertEquals(500, LearnTime.ticks(100, -1, 400, 200, 3));
        assertEquals(0, LearnTime.ticks(0, 0, 400, 200, 3));
        // A negative base other than -1 counts as 0, which leaves 40 × 2 = 80.
        assertEquals(80, LearnTime.ticks(-5, 40, 400, 200, 3));
        // Level 0 is treated as 1, so only the base of 100 remains.
        assertEquals(100, LearnTime.ticks(100, 40, 400, 200, 0));
    }

    // J3, J6: SpellCosts.parse keeps good entries, reports every bad one; later sets replace whole entries.
    @Test
    void spellCostsParse() {
        // Errors reach the callback in entry order while good entries are still kept, so one bad
        // entry does not drop the whole file.
        List<String> errors = new ArrayList<>();
        SpellCosts costs = SpellCosts.parse(JsonParser.parseString("""
                {"values": {"a:flat": {"cost": 2.0}, "a:both": {"cost": 5, "costs": {" 3 ": 2}},
                 "a:neg": {"cost": -1}, "a:frac": {"cost": 2.5}, "a:str": {"cost": "2"}, "a:none": {"costs": {}},
                 "a:key": {"costs": {"x": 1}}, "a:zero": {"costs": {"0": 1}}, "a:rneg": {"costs": {"2": -1}},
                 "a:arr": [1], "a:cobj": {"costs": 3}, "Bad": {"cost": 1}}}"""), errors::add);
        assertEquals(List.of("a:neg: cost must be >= 0, got -1", "a:frac: cost must be a whole number",
                "a:str: cost must be a whole number", "a:none: needs \"cost\" or \"costs\"",
                "a:key: level \"x\" is not a number", "a:zero: level must be >= 1, got 0",
                "a:rneg: cost must be >= 0, got -1", "a:arr: entry must be an object",
                "a:cobj: \"costs\" must be an object", "bad spell id \"Bad\""), errors);
        // Only a:flat (2.0 passes as a whole number) and a:both (its " 3 " key is trimmed)
        // survive.
        assertEquals(Set.of(rl("a:flat"), rl("a:both")), costs.view().keySet());
        assertEquals(2, costs.costAt(rl("a:flat"), 9));
        // Level 2 lies below a:both's range starting at 3, so it costs 1, the same rule as
        // SlotCost.costAt.
        assertEquals(1, costs.costAt(rl("a:both"), 2));
        assertEquals(2, costs.costAt(rl("a:both"), 3));
        assertEquals(1, costs.costAt(rl("a:unlisted"), 7));
        SpellCosts later = SpellCosts.parse(JsonParser.parseString("{\"values\": {\"a:both\": {\"costs\": {\"1\": 4}}}}"), errors::add);
        // The merge replaces the whole a:both entry, so the later range from level 1 at price 4
        // applies; a:flat is absent from the later set and keeps its 2.
        assertEquals(4, costs.merged(later).costAt(rl("a:both"), 9));
        assertEquals(2, costs.merged(later).costAt(rl("a:flat"), 9));
        // Cleared so that the next assert sees only the two file-level errors.
        errors.clear();
        assertTrue(SpellCosts.parse(JsonParser.parseString("[]"), errors::add).view().isEmpty());
        assertTrue(SpellCosts.parse(JsonParser.parseString("{\"values\": 1}"), errors::add).view().isEmpty());
        assertEquals(List.of("missing \"values\" object", "\"values\" must be an object"), errors);
    }

    // J3, J5: SpellTimes.CODEC: fields default to inherit, no "values" is empty, bad files fail; later sets replace entries.
    @Test
    void spellTimesCodec() {
        // Omitted fields decode as -1 (inherit), as the Entry on the next line shows.
        SpellTimes t = times("{\"values\": {\"a:b\": {\"base_ticks\": 100}, \"a:c\": {\"ticks_per_level\": 0}}}").getOrThrow();
        assertEquals(new SpellTimes.Entry(100, -1), t.entry(AB));
        // For a:b, a base of 100 plus the inherited 200 × 2 gives 500; a:c gives 400 with zero per
        // level; an unlisted id gets 800.
        assertEquals(500, t.learnTicks(AB, 3, 400, 200));
        assertEquals(400, t.learnTicks(rl("a:c"), 3, 400, 200));
        assertEquals(800, t.learnTicks(rl("a:x"), 3, 400, 200));
        // The later entry replaces a:b whole, so its base goes back to -1 instead of keeping 100.
        assertEquals(new SpellTimes.Entry(-1, 5), t.merged(times("{\"values\": {\"a:b\": {\"ticks_per_level\": 5}}}").getOrThrow()).entry(AB));
        // A missing values key gives an empty set, but a non-number field, an invalid id or a
        // values array fails the parse.
        assertTrue(times("{}").getOrThrow().view().isEmpty());
        assertTrue(times("{\"values\": {\"a:b\": {\"base_ticks\": \"x\"}}}").error().isPresent());
        assertTrue(times("{\"values\": {\"Bad Id\": {}}}").error().isPresent());
        assertTrue(times("{\"values\": []}").error().isPresent());
    }

    // J1-J8: payload byte layouts: VarInts, shifted preset index, fixed INTs, optional task with partner, maps in SyncSettings.
    @Test
    void payloadBytes() {
        String ab = "03613a62";
        assertEquals("02" + ab + "03", hex(LearnSpell.CODEC, new LearnSpell(2, AB, 3)));
        // A preset index of -1 is shifted up by one before writing, so it fits an unsigned VarInt.
        assertEquals("000150", hex(SavePreset.CODEC, new SavePreset(-1, "P")));
        // A 65-character name throws during encode.
        assertThrows(RuntimeException.class, () -> hex(SavePreset.CODEC, new SavePreset(0, "x".repeat(65))));
        // MovePreset writes fixed four-byte INTs, so -1 does not become a VarInt.
        assertEquals("01ffffffff", hex(MovePreset.CODEC, new MovePreset(1, -1)));
        // A payload with no fields encodes to no bytes.
        assertEquals("", hex(CancelTask.CODEC, new CancelTask()));
        assertEquals("00", hex(SyncTask.CODEC, new SyncTask(Optional.empty())));
        // A present task adds its fields after the marker, and then the partner UUID as two longs.
        assertEquals("0103" + ab + "02ffffffff2828" + "01" + "0000000000000000" + "0000000000000001",
                hex(SyncTask.CODEC, new SyncTask(Optional.of(new SpellTask(SpellTask.Kind.STUDY, AB, 2, -1, 40, 40, new UUID(0, 1))))));
        assertEquals("01" + "0150" + "01" + ab + "02" + "ffffffff",
                hex(SyncPresets.CODEC, new SyncPresets(List.of(new SpellPresets.Preset("P", List.of(new InstalledEntry(AB, 2)))), -1)));
        // Each map holds a single entry, so map iteration order cannot change the expected bytes.
        assertEquals("01" + "9003" + "c801" + "00" + "64" + "01" + ab + "ffffffff" + "00000007" + "01" + "08" + "01" + "00"
                        + "01" + ab + "0102" + "01" + "0304" + "01" + "00",
                hex(SyncSettings.CODEC, new SyncSettings(true, 400, 200, false, 100, Map.of(AB, new SpellTimes.Entry(-1, 7)),
                        true, 8, true, false, Map.of(AB, new SpellCosts.Entry(Optional.of(2), new TreeMap<>(Map.of(3, 4)))),
                        true, false)));
    }
}
