/*
 * Defines the mod's single network channel and registers every payload type on it with a numeric
 * id, a direction, a matching encoder and decoder, and a handler that runs on the main thread.
 * Payloads sent from client to server go through handleServer, which passes the sending player to
 * the matching NmsServerHandler method. Payloads sent from server to client go to the matching
 * NmsClientData callback. Each decoder must read fields in exactly the order its encoder wrote
 * them, so a change on one side has to be mirrored on the other. register must run before
 * toServer, toPlayer, sendSettings or sendSettingsToAll use the shared static channel.
 */
package com.obretia.nomorespellbooks.network;

import com.obretia.nomorespellbooks.Config;
import com.obretia.nomorespellbooks.NoMoreSpellbooks;
import com.obretia.nomorespellbooks.client.NmsClientData;
import com.obretia.nomorespellbooks.data.InstalledEntry;
import com.obretia.nomorespellbooks.data.SpellCosts;
import com.obretia.nomorespellbooks.data.SpellCostsReload;
import com.obretia.nomorespellbooks.data.SpellPresets;
import com.obretia.nomorespellbooks.data.SpellTask;
import com.obretia.nomorespellbooks.data.SpellTimes;
import com.obretia.nomorespellbooks.data.SpellTimesReload;
import com.obretia.nomorespellbooks.world.NmsGameRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Network channel of the mod and registration of all its payloads. */
public final class NmsNetwork {
    private NmsNetwork() {}

    /**
     * Both acceptance predicates on the channel compare the peer's version with this string using
     * equals, so a peer reporting any other string is refused instead of misreading payloads whose
     * layout differs.
     */
    private static final String VERSION = "5";
    /**
     * Created once during static initialisation and shared by every send and handler in this
     * class; the channel name comes from NoMoreSpellbooks.loc("main").
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            NoMoreSpellbooks.loc("main"), () -> VERSION, VERSION::equals, VERSION::equals);

    /**
     * Binds each payload class to its id; a class not registered here has no encoder or decoder on
     * this channel, so every record sent through toServer or toPlayer needs an entry below.
     */
    public static void register() {
        // Fields travel as slot, spellId, level, and the decoder passes its reads straight as
        // constructor arguments, relying on Java's left-to-right argument evaluation to consume
        // them in the same order.
        CHANNEL.messageBuilder(NmsPayloads.LearnSpell.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.writeVarInt(m.slot()); b.writeResourceLocation(m.spellId()); b.writeVarInt(m.level()); })
                .decoder(b -> new NmsPayloads.LearnSpell(b.readVarInt(), b.readResourceLocation(), b.readVarInt()))
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.learn(m, sp))).add();

        CHANNEL.messageBuilder(NmsPayloads.InstallSpell.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.writeResourceLocation(m.spellId()); b.writeVarInt(m.level()); })
                .decoder(b -> new NmsPayloads.InstallSpell(b.readResourceLocation(), b.readVarInt()))
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.install(m, sp))).add();

        CHANNEL.messageBuilder(NmsPayloads.SetLevel.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.writeResourceLocation(m.spellId()); b.writeVarInt(m.level()); })
                .decoder(b -> new NmsPayloads.SetLevel(b.readResourceLocation(), b.readVarInt()))
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.setLevel(m, sp))).add();

        CHANNEL.messageBuilder(NmsPayloads.Uninstall.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeResourceLocation(m.spellId()))
                .decoder(b -> new NmsPayloads.Uninstall(b.readResourceLocation()))
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.uninstall(m, sp))).add();

        // Ids are given explicitly, so registering id 7 after id 3 changes nothing; what matters
        // is that no two payloads share an id.
        CHANNEL.messageBuilder(NmsPayloads.UnlearnSpell.class, 7, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeResourceLocation(m.spellId()))
                .decoder(b -> new NmsPayloads.UnlearnSpell(b.readResourceLocation()))
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.unlearn(m, sp))).add();

        CHANNEL.messageBuilder(NmsPayloads.ReorderInstalled.class, 4, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // A count prefix followed by the ids keeps the client's chosen order; an empty
                    // list is sent as a count of 0 and decodes to an empty list.
                    b.writeVarInt(m.order().size());
                    m.order().forEach(b::writeResourceLocation);
                })
                .decoder(b -> {
                    // The loop reads exactly as many ids as the count announces, so the count must
                    // match the ids the encoder actually writes.
                    int n = b.readVarInt();
                    List<ResourceLocation> list = new ArrayList<>();
                    for (int i = 0; i < n; i++) list.add(b.readResourceLocation());
                    return new NmsPayloads.ReorderInstalled(list);
                })
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.reorder(m, sp))).add();

        CHANNEL.messageBuilder(NmsPayloads.SyncLearned.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Entries are written in the map's own iteration order; the receiving side
                    // rebuilds a HashMap, so no ordering survives the trip.
                    b.writeVarInt(m.levels().size());
                    m.levels().forEach((k, v) -> { b.writeResourceLocation(k); b.writeVarInt(v); });
                })
                .decoder(b -> {
                    int n = b.readVarInt();
                    Map<ResourceLocation, Integer> map = new HashMap<>();
                    for (int i = 0; i < n; i++) {
                        ResourceLocation k = b.readResourceLocation();
                        // The key is read into a local first so the id is consumed before its
                        // level value; a repeated id would overwrite the earlier value.
                        map.put(k, b.readVarInt());
                    }
                    return new NmsPayloads.SyncLearned(map);
                })
                .consumerMainThread((m, c) -> { NmsClientData.onSyncLearned(m); c.get().setPacketHandled(true); }).add();

        CHANNEL.messageBuilder(NmsPayloads.SyncInstalled.class, 6, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // The preset flag follows the entry list, and the decoder below calls
                    // readEntries before readBoolean as left-to-right arguments to keep that
                    // order.
                    writeEntries(b, m.entries());
                    b.writeBoolean(m.presetSwap());
                })
                .decoder(b -> new NmsPayloads.SyncInstalled(readEntries(b), b.readBoolean()))
                .consumerMainThread((m, c) -> { NmsClientData.onSyncInstalled(m); c.get().setPacketHandled(true); }).add();

        // === Session tasks ===

        // 8 CancelTask (client -> server)
        CHANNEL.messageBuilder(NmsPayloads.CancelTask.class, 8, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {})
                .decoder(b -> new NmsPayloads.CancelTask())
                .consumerMainThread((m, c) -> handleServer(c, NmsServerHandler::cancelTask)).add();

        // 9 SyncTask (server -> client) — nullable task
        CHANNEL.messageBuilder(NmsPayloads.SyncTask.class, 9, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // A leading presence flag lets a null task travel as a single false value,
                    // which decodes back to SyncTask(null).
                    SpellTask t = m.task();
                    b.writeBoolean(t != null);
                    if (t != null) {
                        // The kind is written with the enum writer and read back with the matching
                        // enum reader given SpellTask.Kind.class.
                        b.writeEnum(t.kind());
                        b.writeResourceLocation(t.spellId());
                        b.writeVarInt(t.level());
                        // Adding one keeps a slot of -1 non-negative on the wire: -1 is sent as 0
                        // and slot 2 as 3; the decoder subtracts one to restore it.
                        b.writeVarInt(t.slot() + 1);
                        b.writeVarInt(t.ticksLeft());
                        b.writeVarInt(t.totalTicks());
                        // The partner UUID gets its own presence flag, so a task without a partner
                        // writes only false here.
                        b.writeBoolean(t.partner() != null);
                        if (t.partner() != null) b.writeUUID(t.partner());
                    }
                })
                .decoder(b -> {
                    if (!b.readBoolean()) return new NmsPayloads.SyncTask(null);
                    SpellTask.Kind kind = b.readEnum(SpellTask.Kind.class);
                    ResourceLocation id = b.readResourceLocation();
                    int level = b.readVarInt();
                    int slot = b.readVarInt() - 1;
                    int left = b.readVarInt();
                    int total = b.readVarInt();
                    // The flag is read first; when it is false, no UUID bytes are consumed and
                    // partner stays null.
                    UUID partner = b.readBoolean() ? b.readUUID() : null;
                    return new NmsPayloads.SyncTask(new SpellTask(kind, id, level, slot, left, total, partner));
                })
                .consumerMainThread((m, c) -> { NmsClientData.onSyncTask(m); c.get().setPacketHandled(true); }).add();

        // 10 SyncSettings (server -> client)
        CHANNEL.messageBuilder(NmsPayloads.SyncSettings.class, 10, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Field order here must match the decoder's sequence of reads exactly, since
                    // nothing on the wire labels a field.
                    b.writeBoolean(m.learnTakesTime());
                    b.writeVarInt(m.learnBaseTicks());
                    b.writeVarInt(m.learnTicksPerLevel());
                    b.writeBoolean(m.installTakesTime());
                    b.writeVarInt(m.installTicks());
                    b.writeBoolean(m.teachEnabled());
                    b.writeVarInt(m.teachRange());
                    b.writeBoolean(m.teachLocksCodex());
                    b.writeBoolean(m.slotsEnabled());
                    b.writeBoolean(m.unlearnEnabled());
                    // spell times: id -> entry, each field sent offset by one
                    b.writeVarInt(m.times().size());
                    m.times().forEach((id, e) -> {
                        b.writeResourceLocation(id);
                        // With the offset, a baseTicks of -1 is sent as 0 and comes back as -1; a
                        // value of 5 is sent as 6.
                        b.writeVarInt(e.baseTicks() + 1);
                        b.writeVarInt(e.ticksPerLevel() + 1);
                    });
                    // spell costs: id -> entry (flat optional + per-level ranges)
                    b.writeVarInt(m.costs().size());
                    m.costs().forEach((id, e) -> {
                        b.writeResourceLocation(id);
                        // The flat cost is optional: a false flag means no value follows, and the
                        // decoder then builds Optional.empty().
                        b.writeBoolean(e.cost().isPresent());
                        e.cost().ifPresent(b::writeVarInt);
                        // Each entry's per-level table is written as a count followed by level and
                        // cost pairs, so an entry with no ranges writes just 0.
                        b.writeVarInt(e.costs().size());
                        e.costs().forEach((lvl, c) -> {
                            b.writeVarInt(lvl);
                            b.writeVarInt(c);
                        });
                    });
                    // Written after both maps; the decoder reads it only as the final constructor
                    // argument, after both loops have finished.
                    b.writeBoolean(m.presetSwapTakesTime());
                })
                .decoder(b -> {
                    boolean learnTime = b.readBoolean();
                    // Both ints are read in declaration order, matching learnBaseTicks then
                    // learnTicksPerLevel.
                    int base = b.readVarInt(), perLevel = b.readVarInt();
                    boolean installTime = b.readBoolean();
                    int installTicks = b.readVarInt();
                    boolean teachEnabled = b.readBoolean();
                    int teachRange = b.readVarInt();
                    boolean teachLocksCodex = b.readBoolean();
                    boolean slotsEnabled = b.readBoolean();
                    boolean unlearnEnabled = b.readBoolean();
                    int n = b.readVarInt();
                    Map<ResourceLocation, SpellTimes.Entry> times = new HashMap<>();
                    for (int i = 0; i < n; i++) {
                        ResourceLocation id = b.readResourceLocation();
                        // The two reads run left to right, giving baseTicks first and then
                        // ticksPerLevel, each reduced by one to undo the sender's offset.
                        times.put(id, new SpellTimes.Entry(b.readVarInt() - 1, b.readVarInt() - 1));
                    }
                    int nc = b.readVarInt();
                    Map<ResourceLocation, SpellCosts.Entry> costs = new HashMap<>();
                    for (int i = 0; i < nc; i++) {
                        ResourceLocation id = b.readResourceLocation();
                        Optional<Integer> flat = b.readBoolean()
                                ? Optional.of(b.readVarInt()) : Optional.empty();
                        // A TreeMap keeps the cost ranges sorted by level on the client, whatever
                        // order the server's map produced them in.
                        TreeMap<Integer, Integer> ranges = new TreeMap<>();
                        int nr = b.readVarInt();
                        // Within put, the level is read before its cost because arguments evaluate
                        // left to right.
                        for (int r = 0; r < nr; r++) ranges.put(b.readVarInt(), b.readVarInt());
                        costs.put(id, new SpellCosts.Entry(flat, ranges));
                    }
                    // The last argument reads presetSwapTakesTime, which works only because the
                    // earlier arguments are plain locals and both loops have already consumed
                    // their bytes.
                    return new NmsPayloads.SyncSettings(learnTime, base, perLevel, installTime,
                            installTicks, teachEnabled, teachRange, teachLocksCodex, slotsEnabled,
                            unlearnEnabled, times, costs, b.readBoolean());
                })
                .consumerMainThread((m, c) -> { NmsClientData.onSyncSettings(m); c.get().setPacketHandled(true); }).add();

        // === Spell teaching ===

        // 11 TeachRequest (client -> server)
        CHANNEL.messageBuilder(NmsPayloads.TeachRequest.class, 11, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.writeUUID(m.target()); b.writeResourceLocation(m.spellId()); b.writeVarInt(m.level()); })
                .decoder(b -> new NmsPayloads.TeachRequest(b.readUUID(), b.readResourceLocation(), b.readVarInt()))
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.teachRequest(m, sp))).add();

        // 12 TeachOffer (server -> client)
        CHANNEL.messageBuilder(NmsPayloads.TeachOffer.class, 12, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.writeUUID(m.teacher()); b.writeUtf(m.teacherName(), 64); b.writeResourceLocation(m.spellId()); b.writeVarInt(m.level()); b.writeVarInt(m.ticks()); })
                .decoder(b -> new NmsPayloads.TeachOffer(b.readUUID(), b.readUtf(64), b.readResourceLocation(), b.readVarInt(), b.readVarInt()))
                .consumerMainThread((m, c) -> { NmsClientData.onTeachOffer(m); c.get().setPacketHandled(true); }).add();

        // 13 TeachAnswer (client -> server)
        CHANNEL.messageBuilder(NmsPayloads.TeachAnswer.class, 13, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeBoolean(m.accept()))
                .decoder(b -> new NmsPayloads.TeachAnswer(b.readBoolean()))
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.teachAnswer(m, sp))).add();

        // 14 SetChosenLevel (client -> server)
        CHANNEL.messageBuilder(NmsPayloads.SetChosenLevel.class, 14, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.writeResourceLocation(m.spellId()); b.writeVarInt(m.level()); })
                .decoder(b -> new NmsPayloads.SetChosenLevel(b.readResourceLocation(), b.readVarInt()))
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.setChosenLevel(m, sp))).add();

        // 15 SyncChosenLevels (server -> client)
        CHANNEL.messageBuilder(NmsPayloads.SyncChosenLevels.class, 15, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.writeVarInt(m.levels().size());
                    m.levels().forEach((k, v) -> { b.writeResourceLocation(k); b.writeVarInt(v); });
                })
                .decoder(b -> {
                    int n = b.readVarInt();
                    Map<ResourceLocation, Integer> map = new HashMap<>();
                    for (int i = 0; i < n; i++) { ResourceLocation k = b.readResourceLocation(); map.put(k, b.readVarInt()); }
                    return new NmsPayloads.SyncChosenLevels(map);
                })
                .consumerMainThread((m, c) -> { NmsClientData.onSyncChosen(m); c.get().setPacketHandled(true); }).add();

        // === Presets ===

        // 16 SavePreset (client -> server)
        CHANNEL.messageBuilder(NmsPayloads.SavePreset.class, 16, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.writeVarInt(m.index() + 1); b.writeUtf(m.name(), 64); })
                .decoder(b -> new NmsPayloads.SavePreset(b.readVarInt() - 1, b.readUtf(64)))
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.savePreset(m, sp))).add();

        // 17 RenamePreset (client -> server)
        CHANNEL.messageBuilder(NmsPayloads.RenamePreset.class, 17, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.writeVarInt(m.index()); b.writeUtf(m.name(), 64); })
                .decoder(b -> new NmsPayloads.RenamePreset(b.readVarInt(), b.readUtf(64)))
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.renamePreset(m, sp))).add();

        // 18 DeletePreset (client -> server)
        CHANNEL.messageBuilder(NmsPayloads.DeletePreset.class, 18, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeVarInt(m.index()))
                .decoder(b -> new NmsPayloads.DeletePreset(b.readVarInt()))
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.deletePreset(m, sp))).add();

        // 19 MovePreset (client -> server); the delta is sent as a plain int
        CHANNEL.messageBuilder(NmsPayloads.MovePreset.class, 19, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.writeVarInt(m.index()); b.writeInt(m.delta()); })
                .decoder(b -> new NmsPayloads.MovePreset(b.readVarInt(), b.readInt()))
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.movePreset(m, sp))).add();

        // 20 SwapPreset (client -> server)
        CHANNEL.messageBuilder(NmsPayloads.SwapPreset.class, 20, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeVarInt(m.index()))
                .decoder(b -> new NmsPayloads.SwapPreset(b.readVarInt()))
                .consumerMainThread((m, c) -> handleServer(c, sp -> NmsServerHandler.swapPreset(sp, m.index()))).add();

        // 21 SyncPresets (server -> client)
        CHANNEL.messageBuilder(NmsPayloads.SyncPresets.class, 21, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.writeVarInt(m.presets().size());
                    // Each preset is written as its name, limited to 64, then its entry list in
                    // the shared entry layout.
                    for (SpellPresets.Preset p : m.presets()) { b.writeUtf(p.name(), 64); writeEntries(b, p.entries()); }
                    // The active index follows the list with a one offset, so no active preset
                    // (-1) is sent as 0.
                    b.writeVarInt(m.active() + 1);
                })
                .decoder(b -> {
                    int n = b.readVarInt();
                    List<SpellPresets.Preset> list = new ArrayList<>();
                    // The name is read before the entries because constructor arguments evaluate
                    // left to right.
                    for (int i = 0; i < n; i++) list.add(new SpellPresets.Preset(b.readUtf(64), readEntries(b)));
                    // The active index is read only after all presets have been consumed, matching
                    // where the encoder placed it.
                    return new NmsPayloads.SyncPresets(list, b.readVarInt() - 1);
                })
                .consumerMainThread((m, c) -> { NmsClientData.onSyncPresets(m); c.get().setPacketHandled(true); }).add();
    }

    /**
     * Shared layout for installed entries in SyncInstalled and SyncPresets: a count, then each
     * spell id followed by its level, in list order.
     */
    private static void writeEntries(FriendlyByteBuf b, List<InstalledEntry> entries) {
        b.writeVarInt(entries.size());
        for (InstalledEntry e : entries) {
            b.writeResourceLocation(e.spellId());
            b.writeVarInt(e.level());
        }
    }

    /**
     * Reverses writeEntries into an ArrayList, keeping slot order; a count of 0 gives an empty
     * list.
     */
    private static List<InstalledEntry> readEntries(FriendlyByteBuf b) {
        int n = b.readVarInt();
        List<InstalledEntry> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ResourceLocation id = b.readResourceLocation();
            list.add(new InstalledEntry(id, b.readVarInt()));
        }
        return list;
    }

    /** Gamerule + per-spell settings to one player. */
    public static void sendSettings(ServerPlayer player) {
        // Every gamerule value is read from this player's level at send time, so the client holds
        // a snapshot that changes only when settings are sent again.
        Level level = player.level();
        toPlayer(player, new NmsPayloads.SyncSettings(
                NmsGameRules.learnTakesTime(level),
                NmsGameRules.learnTimeTicks(level),
                NmsGameRules.learnTimePerLevel(level),
                NmsGameRules.installTakesTime(level),
                NmsGameRules.installTimeTicks(level),
                NmsGameRules.teachEnabled(level),
                NmsGameRules.teachRange(level),
                NmsGameRules.teachLocksCodex(level),
                Config.enableSpellSlots(),
                Config.allowUnlearn(),
                SpellTimesReload.active().view(),
                SpellCostsReload.active().view(),
                NmsGameRules.presetSwapTakesTime(level)));
    }

    /** Re-send settings to every online player. */
    public static void sendSettingsToAll(@Nullable MinecraftServer server) {
        // A null server makes this a no-op, so callers without a running server can still call it.
        if (server == null) return;
        // Each player gets its own SyncSettings built by sendSettings, so rule values come from
        // that player's level.
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) sendSettings(sp);
    }

    /**
     * Looks up the sending player, runs the action only when there is one, and marks the packet
     * handled in either case.
     */
    private static void handleServer(Supplier<NetworkEvent.Context> ctx,
                                     Consumer<ServerPlayer> action) {
        ServerPlayer sp = ctx.get().getSender();
        // When getSender returns null, there is no ServerPlayer to act for, so the action is
        // skipped instead of being passed null.
        if (sp != null) action.accept(sp);
        ctx.get().setPacketHandled(true);
    }

    public static void toServer(Object msg) { CHANNEL.sendToServer(msg); }
    /**
     * Sends to exactly one player through PacketDistributor.PLAYER; the supplier just returns the
     * given player.
     */
    public static void toPlayer(ServerPlayer player, Object msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }
}
