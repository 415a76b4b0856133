package com.obretia.nomorespellbooks.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.obretia.nomorespellbooks.logic.LearnTime;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Per-spell learn/install time, loaded from {@code nms_spell_times/} data files. Each
 * {@link Entry} field is independent and {@link #INHERIT} (-1) means "use the global default"
 * for that value, resolved by {@link com.obretia.nomorespellbooks.logic.LearnTime#ticks}.
 */
public final class SpellTimes {
    public static final int INHERIT = -1;

    /** One spell's time overrides; each value is {@link #INHERIT} to fall back to the global default. */
    public record Entry(int baseTicks, int ticksPerLevel) {
        /**
         * A file may give either key alone; the other decodes as INHERIT, e.g. {"base_ticks": 100}
         * keeps the global per-level time.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("base_ticks", INHERIT).forGetter(Entry::baseTicks),
                Codec.INT.optionalFieldOf("ticks_per_level", INHERIT).forGetter(Entry::ticksPerLevel)
        ).apply(i, Entry::new));

        /**
         * Fixed INT rather than VarInt, since INHERIT is negative.
         */
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, Entry::baseTicks,
                ByteBufCodecs.INT, Entry::ticksPerLevel,
                Entry::new
        );

        /** All-inherit entry (both fields {@link #INHERIT}) for spells with no override. */
        public static final Entry INHERIT_ALL = new Entry(INHERIT, INHERIT);
    }

    /**
     * A file without a "values" key decodes as an empty set rather than failing.
     */
    public static final Codec<SpellTimes> CODEC = Codec.unboundedMap(ResourceLocation.CODEC, Entry.CODEC)
            .optionalFieldOf("values", Map.of())
            .codec()
            .xmap(SpellTimes::new, t -> t.values);

    public static final SpellTimes EMPTY = new SpellTimes(Map.of());

    private final Map<ResourceLocation, Entry> values;

    public SpellTimes(Map<ResourceLocation, Entry> values) {
        // Immutable copy, so view can return it without copying again; null keys or values are
        // rejected.
        this.values = Map.copyOf(values);
    }

    /** Raw spell → override map. */
    public Map<ResourceLocation, Entry> view() {
        return values;
    }

    /** This set with {@code other} merged on top (other wins). Used to fold in later data files. */
    public SpellTimes merged(SpellTimes other) {
        Map<ResourceLocation, Entry> out = new HashMap<>(this.values);
        // Entries replace whole, not per field: if one file sets base_ticks and a later one only
        // ticks_per_level for the same spell, the base falls back to INHERIT.
        out.putAll(other.values);
        return new SpellTimes(out);
    }

    /** The override entry for {@code spellId}, or {@link Entry#INHERIT_ALL} if unset. */
    public Entry entry(ResourceLocation spellId) {
        return values.getOrDefault(spellId, Entry.INHERIT_ALL);
    }

    /** Learn/install ticks for {@code spellId} at {@code level}, resolving per-field overrides against the global defaults. */
    public int learnTicks(ResourceLocation spellId, int level, int fallbackBase, int fallbackPerLevel) {
        // Unlisted spells get INHERIT_ALL, so both values come from the fallbacks.
        Entry e = entry(spellId);
        return LearnTime.ticks(e.baseTicks(), e.ticksPerLevel(), fallbackBase, fallbackPerLevel, level);
    }
}
