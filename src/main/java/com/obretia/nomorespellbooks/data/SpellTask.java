/*
 * An immutable record for one timed spell job (learn, install, teach, study or swap), holding its
 * spell id, level, slot, remaining and total ticks and an optional partner player. It has a save
 * codec and a network stream codec. Time passes by replacing the record through withTicksLeft, and
 * done and progress compare the remaining ticks against the total.
 */
package com.obretia.nomorespellbooks.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

public record SpellTask(Kind kind, ResourceLocation spellId, int level, int slot, int ticksLeft, int totalTicks,
                        @Nullable UUID partner) {

    public enum Kind implements StringRepresentable {
        LEARN("learn"),
        INSTALL("install"),
        TEACH("teach"),
        STUDY("study"),
        SWAP("swap");

        /**
         * Saved data stores each kind by the name below, so renaming one breaks tasks already
         * saved. The stream codec sends the ordinal byte instead, so reordering the constants
         * changes what each side reads.
         */
        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);
        // floorMod maps any byte, including a corrupt one, onto a real constant.
        public static final StreamCodec<ByteBuf, Kind> STREAM_CODEC = ByteBufCodecs.BYTE
                .map(b -> values()[Math.floorMod(b.byteValue(), values().length)], k -> (byte) k.ordinal());
        private final String name;
        Kind(String name) { this.name = name; }
        @Override public String getSerializedName() { return name; }
    }

    /**
     * A missing slot decodes as -1. The partner is written as a UUID string only when it is
     * non-null, and an absent field becomes null again through orElse.
     */
    public static final Codec<SpellTask> CODEC = RecordCodecBuilder.create(i -> i.group(
            Kind.CODEC.fieldOf("kind").forGetter(SpellTask::kind),
            ResourceLocation.CODEC.fieldOf("spell").forGetter(SpellTask::spellId),
            Codec.INT.fieldOf("level").forGetter(SpellTask::level),
            Codec.INT.optionalFieldOf("slot", -1).forGetter(SpellTask::slot),
            Codec.INT.fieldOf("ticks_left").forGetter(SpellTask::ticksLeft),
            Codec.INT.fieldOf("total_ticks").forGetter(SpellTask::totalTicks),
            UUIDUtil.STRING_CODEC.optionalFieldOf("partner").forGetter(t -> Optional.ofNullable(t.partner))
    ).apply(i, (kind, spellId, level, slot, ticksLeft, totalTicks, partner) ->
            new SpellTask(kind, spellId, level, slot, ticksLeft, totalTicks, partner.orElse(null))));

    /**
     * Writes a presence flag, then the UUID only when the flag is set.
     */
    private static final StreamCodec<ByteBuf, Optional<UUID>> PARTNER = ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC);
    /**
     * The encoder writes kind, spell, level, slot, ticks left, total ticks and partner, and the
     * decoder must read the same order. Java evaluates the constructor arguments left to right, so
     * the decode calls run in that order. The slot is a fixed four-byte INT, which holds the -1
     * default in four bytes where a VarInt would take five.
     */
    public static final StreamCodec<ByteBuf, SpellTask> STREAM_CODEC = StreamCodec.of(
            (buf, t) -> {
                Kind.STREAM_CODEC.encode(buf, t.kind());
                ResourceLocation.STREAM_CODEC.encode(buf, t.spellId());
                ByteBufCodecs.VAR_INT.encode(buf, t.level());
                ByteBufCodecs.INT.encode(buf, t.slot());
                ByteBufCodecs.VAR_INT.encode(buf, t.ticksLeft());
                ByteBufCodecs.VAR_INT.encode(buf, t.totalTicks());
                PARTNER.encode(buf, Optional.ofNullable(t.partner()));
            },
            buf -> new SpellTask(Kind.STREAM_CODEC.decode(buf), ResourceLocation.STREAM_CODEC.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                    PARTNER.decode(buf).orElse(null)));

    /**
     * True only for TEACH and STUDY.
     */
    public boolean isSession() { return kind == Kind.TEACH || kind == Kind.STUDY; }

    public boolean isSwap() { return kind == Kind.SWAP; }

    /**
     * Only ticksLeft changes. It is floored at 0, so a countdown that steps past zero still reads
     * as done.
     */
    public SpellTask withTicksLeft(int ticks) {
        return new SpellTask(kind, spellId, level, slot, Math.max(0, ticks), totalTicks, partner);
    }

    /**
     * withTicksLeft never stores less than 0, but the constructors accept any value, so a negative
     * value also counts as done.
     */
    public boolean done() { return ticksLeft <= 0; }

    /**
     * Returns the elapsed fraction, clamped to 0..1. For example, total 200 and left 50 gives 1 -
     * 50/200 = 0.75. A zero or negative total reads as complete and is never divided by, and
     * ticksLeft above the total clamps to 0.
     */
    public float progress() {
        if (totalTicks <= 0) return 1f;
        return Math.max(0f, Math.min(1f, 1f - (float) ticksLeft / totalTicks));
    }

    // Convenience constructor for tasks without a partner.
    public SpellTask(Kind kind, ResourceLocation spellId, int level, int slot, int ticksLeft, int totalTicks) {
        this(kind, spellId, level, slot, ticksLeft, totalTicks, null);
    }
}
