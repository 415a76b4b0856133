/*
 * Defines every custom payload exchanged between client and server, each as a record that holds
 * the message fields, a TYPE id and a StreamCodec that writes and reads those fields in a fixed
 * order. Client-to-server records carry single player requests for learning, installing, presets
 * and teaching. Server-to-client records carry full snapshots of state and settings. Every
 * record's type() returns its own TYPE, which the network layer uses to find the matching CODEC,
 * so a record and its id must stay paired. The codecs define the byte layout, so any change to
 * field order or codec kind must reach both sides at once.
 */
package com.obretia.nomorespellbooks.network;

import com.obretia.nomorespellbooks.NoMoreSpellbooks;
import com.obretia.nomorespellbooks.data.InstalledEntry;
import com.obretia.nomorespellbooks.data.SpellCosts;
import com.obretia.nomorespellbooks.data.SpellPresets;
import com.obretia.nomorespellbooks.data.SpellTask;
import com.obretia.nomorespellbooks.data.SpellTimes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** All NMS network payloads. */
public final class NmsPayloads {
    /**
     * Holds only nested records, so it is never instantiated.
     */
    private NmsPayloads() {}

    /** Client -> server: learn {@code spellId} at {@code level}, together with a {@code slot}. */
    public record LearnSpell(int slot, ResourceLocation spellId, int level) implements CustomPacketPayload {
        /**
         * The id given to Type must be unique among payloads and identical on both sides, or a
         * received packet cannot be matched to this record.
         */
        public static final Type<LearnSpell> TYPE = new Type<>(NoMoreSpellbooks.loc("learn"));
        /**
         * composite encodes the fields in the listed order (slot, id, level) and decodes them in
         * the same order into the canonical constructor. VAR_INT uses one byte for 0 to 127, so
         * small non-negative slots and levels stay compact, while any negative value costs five
         * bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, LearnSpell> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT,         LearnSpell::slot,
                        ResourceLocation.STREAM_CODEC,  LearnSpell::spellId,
                        ByteBufCodecs.VAR_INT,          LearnSpell::level,
                        LearnSpell::new);
        /**
         * Returning the shared TYPE constant lets the network layer route this payload to CODEC.
         */
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: install a learned spell at the chosen level. */
    public record InstallSpell(ResourceLocation spellId, int level) implements CustomPacketPayload {
        public static final Type<InstallSpell> TYPE = new Type<>(NoMoreSpellbooks.loc("install"));
        /**
         * The layout is the id followed by the level as a VarInt, the same bytes as SetLevel and
         * SetChosenLevel, so only the TYPE tells these three apart.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, InstallSpell> CODEC =
                StreamCodec.composite(
                        ResourceLocation.STREAM_CODEC, InstallSpell::spellId,
                        ByteBufCodecs.VAR_INT,         InstallSpell::level,
                        InstallSpell::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: set the level of a learned spell. */
    public record SetLevel(ResourceLocation spellId, int level) implements CustomPacketPayload {
        public static final Type<SetLevel> TYPE = new Type<>(NoMoreSpellbooks.loc("set_level"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetLevel> CODEC =
                StreamCodec.composite(
                        ResourceLocation.STREAM_CODEC, SetLevel::spellId,
                        ByteBufCodecs.VAR_INT,         SetLevel::level,
                        SetLevel::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: remove the installed spell {@code spellId}. */
    public record Uninstall(ResourceLocation spellId) implements CustomPacketPayload {
        public static final Type<Uninstall> TYPE = new Type<>(NoMoreSpellbooks.loc("uninstall"));
        /**
         * Single-field composite, so the payload bytes are just the encoded id.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Uninstall> CODEC =
                StreamCodec.composite(ResourceLocation.STREAM_CODEC, Uninstall::spellId, Uninstall::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: forget a learned spell. */
    public record UnlearnSpell(ResourceLocation spellId) implements CustomPacketPayload {
        public static final Type<UnlearnSpell> TYPE = new Type<>(NoMoreSpellbooks.loc("unlearn"));
        public static final StreamCodec<RegistryFriendlyByteBuf, UnlearnSpell> CODEC =
                StreamCodec.composite(ResourceLocation.STREAM_CODEC, UnlearnSpell::spellId, UnlearnSpell::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: reorder the installed spells to {@code order}. */
    public record ReorderInstalled(List<ResourceLocation> order) implements CustomPacketPayload {
        public static final Type<ReorderInstalled> TYPE = new Type<>(NoMoreSpellbooks.loc("reorder_installed"));
        /**
         * apply(ByteBufCodecs.list()) writes the element count as a VarInt and then each id in
         * turn, and decodes into a new list. The order the client sends is the order the server
         * receives, and duplicates are not filtered here.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ReorderInstalled> CODEC =
                StreamCodec.composite(
                        ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list()), ReorderInstalled::order,
                        ReorderInstalled::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client: the player's learned spells with their levels. */
    public record SyncLearned(Map<ResourceLocation, Integer> levels) implements CustomPacketPayload {
        public static final Type<SyncLearned> TYPE = new Type<>(NoMoreSpellbooks.loc("sync_learned"));
        /**
         * The map codec writes the entry count and then each id and VarInt level pair.
         * HashMap::new receives that count to size the result, and because HashMap keeps no order,
         * the decoded iteration order need not match the sender's.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncLearned> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.map(HashMap::new, ResourceLocation.STREAM_CODEC, ByteBufCodecs.VAR_INT),
                        SyncLearned::levels,
                        SyncLearned::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client: the player's installed spells.
     *  @param presetSwap whether this sync comes from a preset swap. */
    public record SyncInstalled(List<InstalledEntry> entries, boolean presetSwap) implements CustomPacketPayload {
        /** Sync without a preset swap. */
        public SyncInstalled(List<InstalledEntry> entries) { this(entries, false); }
        public static final Type<SyncInstalled> TYPE = new Type<>(NoMoreSpellbooks.loc("sync_installed"));
        /**
         * Decoding always goes through the two-argument canonical constructor, so presetSwap
         * travels explicitly as one boolean byte after the entry list; the one-argument
         * constructor only matters to senders.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncInstalled> CODEC =
                StreamCodec.composite(
                        InstalledEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), SyncInstalled::entries,
                        ByteBufCodecs.BOOL,          SyncInstalled::presetSwap,
                        SyncInstalled::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: cancel the in-progress task. */
    public record CancelTask() implements CustomPacketPayload {
        public static final Type<CancelTask> TYPE = new Type<>(NoMoreSpellbooks.loc("cancel_task"));
        /**
         * unit writes no bytes and always decodes to this one shared instance. Encoding checks
         * that the value equals it, which always holds because records with no components are all
         * equal.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CancelTask> CODEC = StreamCodec.unit(new CancelTask());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client: the player's current in-progress task (empty = none). */
    public record SyncTask(Optional<SpellTask> task) implements CustomPacketPayload {
        public static final Type<SyncTask> TYPE = new Type<>(NoMoreSpellbooks.loc("sync_task"));
        /**
         * optional writes a presence boolean first and then the task only when present, so an
         * empty Optional costs a single byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncTask> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.optional(SpellTask.STREAM_CODEC), SyncTask::task,
                        SyncTask::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client: the current rules, spell times and spell costs. */
    public record SyncSettings(boolean learnTakesTime, int learnBaseTicks, int learnTicksPerLevel,
                               boolean installTakesTime, int installTicks, Map<ResourceLocation, SpellTimes.Entry> times,
                               boolean teachEnabled, int teachRange, boolean teachLocksCodex,
                               boolean slotsEnabled, Map<ResourceLocation, SpellCosts.Entry> costs,
                               boolean unlearnEnabled, boolean presetSwapTakesTime) implements CustomPacketPayload {
        public static final Type<SyncSettings> TYPE = new Type<>(NoMoreSpellbooks.loc("sync_settings"));
        /**
         * Map codecs used only by CODEC below, which is why they are private to this record.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, Map<ResourceLocation, SpellTimes.Entry>> TIMES =
                ByteBufCodecs.map(HashMap::new, ResourceLocation.STREAM_CODEC, SpellTimes.Entry.STREAM_CODEC);
        /**
         * cast() retypes the cost entry codec to the RegistryFriendlyByteBuf buffer type this map
         * works with, without changing the bytes it writes.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, Map<ResourceLocation, SpellCosts.Entry>> COSTS =
                ByteBufCodecs.map(HashMap::new, ResourceLocation.STREAM_CODEC, SpellCosts.Entry.STREAM_CODEC.cast());
        /**
         * Hand-written writer and reader for all thirteen fields. The reader passes its reads
         * straight in as constructor arguments, which works only because Java evaluates arguments
         * left to right, so each read lines up with the matching write below. Adding or moving a
         * field means changing both lambdas and the record components in the same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncSettings> CODEC = StreamCodec.of(
                (buf, v) -> {
                    buf.writeBoolean(v.learnTakesTime());
                    buf.writeVarInt(v.learnBaseTicks());
                    buf.writeVarInt(v.learnTicksPerLevel());
                    buf.writeBoolean(v.installTakesTime());
                    buf.writeVarInt(v.installTicks());
                    // The times map sits between installTicks and teachEnabled, so TIMES.decode
                    // must stay the sixth constructor argument in the reader.
                    TIMES.encode(buf, v.times());
                    buf.writeBoolean(v.teachEnabled());
                    // teachRange is a VarInt, so a negative range would still round-trip but take
                    // five bytes.
                    buf.writeVarInt(v.teachRange());
                    buf.writeBoolean(v.teachLocksCodex());
                    buf.writeBoolean(v.slotsEnabled());
                    // Costs are written after slotsEnabled and must be decoded as the eleventh
                    // constructor argument.
                    COSTS.encode(buf, v.costs());
                    buf.writeBoolean(v.unlearnEnabled());
                    buf.writeBoolean(v.presetSwapTakesTime());
                },
                (buf) -> new SyncSettings(
                        buf.readBoolean(), buf.readVarInt(), buf.readVarInt(),
                        buf.readBoolean(), buf.readVarInt(), TIMES.decode(buf),
                        buf.readBoolean(), buf.readVarInt(), buf.readBoolean(), buf.readBoolean(), COSTS.decode(buf),
                        buf.readBoolean(), buf.readBoolean()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: save the current installed selection as the preset at {@code index} with {@code name}.
     *  The index travels one higher on the wire. */
    public record SavePreset(int index, String name) implements CustomPacketPayload {
        public static final Type<SavePreset> TYPE = new Type<>(NoMoreSpellbooks.loc("save_preset"));
        /**
         * The map pair is (decode, encode): the wire value has 1 subtracted when read, and the
         * record's index has 1 added when written. For example, index 2 is written as 3 and read
         * back as 2, while index -1 is written as 0, a single VarInt byte instead of the five a
         * negative VarInt needs. stringUtf8(64) throws on names longer than 64 characters, both
         * when encoding and when decoding.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SavePreset> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT.map(i -> i - 1, i -> i + 1), SavePreset::index,
                        ByteBufCodecs.stringUtf8(64),                       SavePreset::name,
                        SavePreset::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: rename the preset at {@code index} to {@code name}. */
    public record RenamePreset(int index, String name) implements CustomPacketPayload {
        public static final Type<RenamePreset> TYPE = new Type<>(NoMoreSpellbooks.loc("rename_preset"));
        /**
         * Unlike SavePreset, the index here is sent unshifted, so a negative index costs five
         * bytes. The name shares the same 64-character limit.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RenamePreset> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, RenamePreset::index,
                        ByteBufCodecs.stringUtf8(64), RenamePreset::name,
                        RenamePreset::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: delete the preset at {@code index}. */
    public record DeletePreset(int index) implements CustomPacketPayload {
        public static final Type<DeletePreset> TYPE = new Type<>(NoMoreSpellbooks.loc("delete_preset"));
        /**
         * The index is a plain VarInt, as in RenamePreset and SwapPreset.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DeletePreset> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, DeletePreset::index, DeletePreset::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: move the preset at {@code index} up (delta<0) or down (delta>0). */
    public record MovePreset(int index, int delta) implements CustomPacketPayload {
        public static final Type<MovePreset> TYPE = new Type<>(NoMoreSpellbooks.loc("move_preset"));
        /**
         * delta uses the fixed four-byte INT rather than VAR_INT. It is negative for upward moves,
         * and a negative VarInt would take five bytes, so a delta of -1 costs four bytes here
         * instead of five.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MovePreset> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, MovePreset::index,
                        ByteBufCodecs.INT,     MovePreset::delta,
                        MovePreset::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: make the preset at {@code index} the active installed selection. */
    public record SwapPreset(int index) implements CustomPacketPayload {
        public static final Type<SwapPreset> TYPE = new Type<>(NoMoreSpellbooks.loc("swap_preset"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SwapPreset> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, SwapPreset::index, SwapPreset::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client: full preset list + active index. */
    public record SyncPresets(List<SpellPresets.Preset> presets, int active) implements CustomPacketPayload {
        public static final Type<SyncPresets> TYPE = new Type<>(NoMoreSpellbooks.loc("sync_presets"));
        /**
         * active is written after the preset list as a fixed four-byte INT, so it can carry a
         * negative value at a constant size. Nothing here ties it to the bounds of the list.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncPresets> CODEC =
                StreamCodec.composite(
                        SpellPresets.Preset.STREAM_CODEC.apply(ByteBufCodecs.list()), SyncPresets::presets,
                        ByteBufCodecs.INT,          SyncPresets::active,
                        SyncPresets::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: set the player's chosen level for a spell. */
    public record SetChosenLevel(ResourceLocation spellId, int level) implements CustomPacketPayload {
        public static final Type<SetChosenLevel> TYPE = new Type<>(NoMoreSpellbooks.loc("set_chosen_level"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetChosenLevel> CODEC =
                StreamCodec.composite(
                        ResourceLocation.STREAM_CODEC, SetChosenLevel::spellId,
                        ByteBufCodecs.VAR_INT,         SetChosenLevel::level,
                        SetChosenLevel::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client: the player's full chosen-level map. */
    public record SyncChosenLevels(Map<ResourceLocation, Integer> levels) implements CustomPacketPayload {
        public static final Type<SyncChosenLevels> TYPE = new Type<>(NoMoreSpellbooks.loc("sync_chosen_levels"));
        /**
         * Same layout as SyncLearned: the count, then pairs of id and VarInt level.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncChosenLevels> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.map(HashMap::new, ResourceLocation.STREAM_CODEC, ByteBufCodecs.VAR_INT),
                        SyncChosenLevels::levels,
                        SyncChosenLevels::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ---------- Teach ----------

    /** Client -> server: teach {@code target} the spell {@code spellId} at {@code level}. */
    public record TeachRequest(UUID target, ResourceLocation spellId, int level) implements CustomPacketPayload {
        public static final Type<TeachRequest> TYPE = new Type<>(NoMoreSpellbooks.loc("teach_request"));
        /**
         * UUIDUtil.STREAM_CODEC writes the target's UUID as two longs, sixteen bytes, before the
         * spell id and level.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TeachRequest> CODEC =
                StreamCodec.composite(
                        UUIDUtil.STREAM_CODEC, TeachRequest::target,
                        ResourceLocation.STREAM_CODEC, TeachRequest::spellId,
                        ByteBufCodecs.VAR_INT, TeachRequest::level,
                        TeachRequest::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client: a teacher offers to teach the {@code spellId} spell at {@code level}. */
    public record TeachOffer(UUID teacher, String teacherName, ResourceLocation spellId, int level,
                                int ticks) implements CustomPacketPayload {
        public static final Type<TeachOffer> TYPE = new Type<>(NoMoreSpellbooks.loc("teach_offer"));
        /**
         * teacherName uses STRING_UTF8 with its default maximum length rather than the
         * 64-character limit of preset names. ticks follows the level as a VarInt.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TeachOffer> CODEC =
                StreamCodec.composite(
                        UUIDUtil.STREAM_CODEC, TeachOffer::teacher,
                        ByteBufCodecs.STRING_UTF8, TeachOffer::teacherName,
                        ResourceLocation.STREAM_CODEC, TeachOffer::spellId,
                        ByteBufCodecs.VAR_INT, TeachOffer::level,
                        ByteBufCodecs.VAR_INT, TeachOffer::ticks,
                        TeachOffer::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: the learner's Accept/Reject of a pending {@link TeachOffer}. */
    public record TeachAnswer(boolean accept) implements CustomPacketPayload {
        public static final Type<TeachAnswer> TYPE = new Type<>(NoMoreSpellbooks.loc("teach_answer"));
        /**
         * Only the decision travels as one boolean byte, so which offer it answers is not part of
         * the bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TeachAnswer> CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, TeachAnswer::accept, TeachAnswer::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
