/*
 * Maps each spell id to an Entry that describes how many slots each of its levels costs, with
 * per-level arithmetic delegated to SlotCost. Instances are built by parsing datapack JSON, which
 * skips bad entries and reports them. Several parsed files combine through merged, where later
 * datasets replace whole entries. Entry also has a network codec for sending the costs to clients.
 */
package com.obretia.nomorespellbooks.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obretia.nomorespellbooks.logic.SlotCost;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Per-spell slot costs: a flat cost, level-range costs, or both.
 */
public final class SpellCosts {

    /**
     * @param cost  the spell's flat cost, or empty when only ranges are given.
     * @param costs level-range costs keyed by level.
     */
    public record Entry(Optional<Integer> cost, NavigableMap<Integer, Integer> costs) {

        /**
         * Copies into a TreeMap so the ranges are always sorted by level, whatever map type the
         * caller passed.
         */
        public Entry {
            costs = new TreeMap<>(costs);
        }

        /**
         * The cost this entry attributes to one level.
         */
        public int costAt(int level) {
            // A missing flat cost is passed on as null, and SlotCost decides how ranges and the
            // flat cost combine.
            return SlotCost.costAt(cost.orElse(null), costs, level);
        }

        /**
         * Ranges travel as an unordered HashMap of varint pairs. The decoder below wraps them in a
         * TreeMap again to restore the ordering.
         */
        private static final StreamCodec<ByteBuf, Map<Integer, Integer>> RANGES =
                ByteBufCodecs.map(HashMap::new, ByteBufCodecs.VAR_INT, ByteBufCodecs.VAR_INT);

        /**
         * Wire layout: an optional varint flat cost, followed by the range map.
         */
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.optional(ByteBufCodecs.VAR_INT), Entry::cost,
                RANGES, e -> e.costs,
                (c, r) -> new Entry(c, new TreeMap<>(r)));
    }

    /**
     * With no entries, every spell costs one slot per level.
     */
    public static final SpellCosts EMPTY = new SpellCosts(Map.of());

    private final Map<ResourceLocation, Entry> values;

    public SpellCosts(Map<ResourceLocation, Entry> values) {
        // Map.copyOf yields an immutable map and rejects null keys or values, so view() can return
        // it directly.
        this.values = Map.copyOf(values);
    }

    public Map<ResourceLocation, Entry> view() {
        return values;
    }

    /**
     * Unlisted spells cost one slot per level.
     */
    public int costAt(ResourceLocation spellId, int level) {
        Entry e = values.get(spellId);
        // For example, a spell with no entry at level 5 costs 1, not 5: the fallback is per level.
        return e == null ? SlotCost.DEFAULT_COST : e.costAt(level);
    }

    /**
     * Merges another dataset over this one. Later sources win per spell.
     */
    public SpellCosts merged(SpellCosts other) {
        // Replaces whole entries. If this set gives spell X a flat cost of 3 and the other set
        // gives X only ranges, the result has only the other's ranges.
        Map<ResourceLocation, Entry> out = new HashMap<>(values);
        out.putAll(other.values);
        return new SpellCosts(out);
    }

    // Parsing never throws: every bad entry is reported through onError and skipped,
    // so one typo cannot take the rest of the file with it.
    public static SpellCosts parse(JsonElement json, Consumer<String> onError) {
        // Expected shape: a top-level object whose "values" object maps spell id strings to entry
        // objects.
        Map<ResourceLocation, Entry> out = new HashMap<>();
        // A malformed top level reports one error and yields an empty set, which merges as a
        // no-op.
        if (!json.isJsonObject() || !json.getAsJsonObject().has("values")) {
            onError.accept("missing \"values\" object");
            return new SpellCosts(out);
        }
        JsonElement valuesEl = json.getAsJsonObject().get("values");
        if (!valuesEl.isJsonObject()) {
            onError.accept("\"values\" must be an object");
            return new SpellCosts(out);
        }
        for (Map.Entry<String, JsonElement> e : valuesEl.getAsJsonObject().entrySet()) {
            // tryParse returns null instead of throwing on an invalid id, so the key can be
            // reported and skipped.
            ResourceLocation id = ResourceLocation.tryParse(e.getKey());
            if (id == null) {
                onError.accept("bad spell id \"" + e.getKey() + "\"");
                continue;
            }
            try {
                // Catches the IllegalArgumentExceptions from entry() and anything else SlotCost
                // throws, prefixing each message with the spell id.
                out.put(id, entry(e.getValue()));
            } catch (RuntimeException ex) {
                onError.accept(id + ": " + ex.getMessage());
            }
        }
        return new SpellCosts(out);
    }

    /**
     * Builds one Entry from its JSON object. For example, {"cost": 2} gives a flat cost of 2 with
     * no ranges.
     */
    private static Entry entry(JsonElement el) {
        if (!el.isJsonObject()) {
            throw new IllegalArgumentException("entry must be an object");
        }
        JsonObject o = el.getAsJsonObject();

        Optional<Integer> cost = Optional.empty();
        if (o.has("cost")) {
            // The flat cost is read as a whole number and then validated by SlotCost.checkCost.
            cost = Optional.of(SlotCost.checkCost(integer(o.get("cost"), "cost")));
        }

        // Range keys stay as raw strings here. SlotCost.parseRanges interprets and validates them.
        Map<String, Integer> raw = new HashMap<>();
        if (o.has("costs")) {
            if (!o.get("costs").isJsonObject()) {
                throw new IllegalArgumentException("\"costs\" must be an object");
            }
            for (Map.Entry<String, JsonElement> r : o.getAsJsonObject("costs").entrySet()) {
                raw.put(r.getKey(), integer(r.getValue(), "costs." + r.getKey()));
            }
        }

        // An empty "costs" object counts as absent, so an entry must give at least one real cost.
        if (cost.isEmpty() && raw.isEmpty()) {
            throw new IllegalArgumentException("needs \"cost\" or \"costs\"");
        }
        return new Entry(cost, SlotCost.parseRanges(raw));
    }

    // fractional numbers are rejected rather than rounded
    private static int integer(JsonElement el, String field) {
        // Accepts 2 and 2.0, but rejects 2.5, the string "2", and any non-numeric value.
        if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isNumber()) {
            double d = el.getAsDouble();
            if (d == Math.rint(d)) {
                return (int) d;
            }
        }
        throw new IllegalArgumentException(field + " must be a whole number");
    }
}
