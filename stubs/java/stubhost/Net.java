// Host-side in-process network for the stand-ins (not a Minecraft class): payload registry, byte-level send/receive, client queues.
package stubhost;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Every payload really travels as bytes: it is encoded with its registered StreamCodec, and the
 * receiving side decodes those bytes (leftover bytes are an error) before its handler runs.
 * Client-bound payloads wait in the target player's queue until the client shows that player
 * ({@link #show}); server-bound payloads run at once as the shown player. Handler exceptions
 * propagate to the caller.
 */
public final class Net {
    private Net() {}

    /** One registered payload type. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            boolean toServer, String version) {

        byte[] encode(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buf, cast(payload));
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return bytes;
        }

        void receive(byte[] bytes, IPayloadContext ctx) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(bytes.length).writeBytes(bytes));
            T payload = codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + type.id() + " was larger than expected, found "
                        + buf.readableBytes() + " bytes extra");
            }
            handler.handle(payload, ctx);
        }

        @SuppressWarnings("unchecked")
        private T cast(CustomPacketPayload payload) {
            return (T) payload;
        }
    }

    private record Packet(String id, byte[] bytes) {}

    private static final Map<String, Registration<?>> REGISTRY = new LinkedHashMap<>();
    private static final Map<UUID, ArrayDeque<Packet>> PENDING = new HashMap<>();
    /** The last state payload (id path "sync_*") each player's client took, replayed when the client switches back to it. */
    private static final Map<UUID, Map<String, byte[]>> LAST_STATE = new HashMap<>();
    /** Every send, in order: "S->C <id> to <name>", "C->S <id> from <name>", "disconnect <name>: <reason>". */
    public static final List<String> log = new ArrayList<>();
    private static ServerPlayer shown;
    private static Level clientLevel;
    private static boolean draining;

    /** Called by PayloadRegistrar. A type id already registered (either direction) is refused. */
    public static <T extends CustomPacketPayload> void register(boolean toServer, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
        String id = type.id().toString();
        if (REGISTRY.containsKey(id)) throw new IllegalArgumentException("Duplicate payload registration for id " + id);
        REGISTRY.put(id, new Registration<>(type, codec, handler, toServer, version));
    }

    /** All registrations by type id, in registration order. */
    public static Map<String, Registration<?>> registrations() {
        return Collections.unmodifiableMap(REGISTRY);
    }

    private static Registration<?> lookup(CustomPacketPayload payload, boolean toServer) {
        String id = payload.type().id().toString();
        Registration<?> reg = REGISTRY.get(id);
        if (reg == null) throw new IllegalStateException("Payload " + id + " is not registered");
        if (reg.toServer() != toServer) {
            throw new IllegalStateException("Payload " + id + " is registered only " + (reg.toServer() ? "client->server" : "server->client"));
        }
        return reg;
    }

    /** PacketDistributor.sendToServer: encode, decode and run the server handler as the shown player. */
    public static void toServer(CustomPacketPayload payload) {
        if (shown == null) throw new IllegalStateException("sendToServer while no player is shown (Net.show)");
        ServerPlayer sender = shown;
        Registration<?> reg = lookup(payload, true);
        byte[] bytes = reg.encode(payload);
        log.add("C->S " + payload.type().id() + " from " + sender.getScoreboardName());
        reg.receive(bytes, new Ctx(sender, true));
    }

    /** PacketDistributor.sendToPlayer: encode and queue; delivered now if the client shows {@code player}. */
    public static void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> reg = lookup(payload, false);
        byte[] bytes = reg.encode(payload);
        log.add("S->C " + payload.type().id() + " to " + player.getScoreboardName());
        PENDING.computeIfAbsent(player.getUUID(), k -> new ArrayDeque<>())
                .add(new Packet(payload.type().id().toString(), bytes));
        if (shown != null && shown.getUUID().equals(player.getUUID())) drain();
    }

    /** Delivers the shown player's queue in order; payloads sent meanwhile join the end of the queue. */
    private static void drain() {
        if (draining) return;
        draining = true;
        try {
            ArrayDeque<Packet> queue;
            while (shown != null && (queue = PENDING.get(shown.getUUID())) != null && !queue.isEmpty()) {
                Packet packet = queue.poll();
                if (packet.id().contains(":sync_")) {
                    LAST_STATE.computeIfAbsent(shown.getUUID(), k -> new LinkedHashMap<>()).put(packet.id(), packet.bytes());
                }
                REGISTRY.get(packet.id()).receive(packet.bytes(), new Ctx(shown, false));
            }
        } finally {
            draining = false;
        }
    }

    /**
     * Makes the client show {@code player} (null: no player): sets Minecraft's player and level,
     * then delivers that player's waiting client-bound payloads.
     */
    public static void show(ServerPlayer player) {
        boolean switched = shown == null || player == null || !shown.getUUID().equals(player.getUUID());
        shown = player;
        if (switched) clientLevel = null;
        syncClientWorld();
        if (player == null) return;
        // Each player has a client of its own: switching back restores what that client last held.
        if (switched) {
            LAST_STATE.getOrDefault(player.getUUID(), Map.of())
                    .forEach((id, bytes) -> REGISTRY.get(id).receive(bytes, new Ctx(player, false)));
        }
        drain();
    }

    /**
     * The vanilla entity sync for the shown player: the client's level holds a client copy of every
     * player in the shown player's dimension, following the server's; Minecraft's player and level are set.
     */
    public static void syncClientWorld() {
        Minecraft mc = Minecraft.getInstance();
        if (shown == null) {
            clientLevel = null;
            mc.player = null;
            mc.level = null;
            return;
        }
        if (clientLevel == null || !clientLevel.dimension().equals(shown.level().dimension())) {
            clientLevel = new Level(null, shown.level().dimension(), true);
        }
        List<ServerPlayer> tracked = shown.level().players().stream()
                .filter(p -> p instanceof ServerPlayer && !p.isRemoved()).map(p -> (ServerPlayer) p).toList();
        clientLevel.players().removeIf(c -> tracked.stream().noneMatch(p -> ((AbstractClientPlayer) c).source == p));
        for (ServerPlayer p : tracked) {
            Player copy = clientLevel.getPlayerByUUID(p.getUUID());
            if (copy == null) {
                copy = p == shown ? new LocalPlayer(clientLevel, p) : new RemotePlayer(clientLevel, p);
                clientLevel.addFreshEntity(copy);
            }
            ((AbstractClientPlayer) copy).follow();
        }
        mc.level = clientLevel;
        mc.player = clientLevel.getPlayerByUUID(shown.getUUID());
    }

    public static ServerPlayer shown() {
        return shown;
    }

    /** Number of client-bound payloads waiting for {@code player}'s client. */
    public static int pendingFor(ServerPlayer player) {
        ArrayDeque<Packet> queue = PENDING.get(player.getUUID());
        return queue == null ? 0 : queue.size();
    }

    /** Drops {@code player}'s waiting payloads (e.g. on logout). */
    public static void forget(ServerPlayer player) {
        PENDING.remove(player.getUUID());
        LAST_STATE.remove(player.getUUID());
    }

    /** Number of log entries starting with {@code prefix} (e.g. "S->C nomorespellbooks:sync_learned"). */
    public static int count(String prefix) {
        return (int) log.stream().filter(s -> s.startsWith(prefix)).count();
    }

    /** Clears registrations, queues, the log and the shown player. */
    public static void reset() {
        REGISTRY.clear();
        PENDING.clear();
        LAST_STATE.clear();
        log.clear();
        draining = false;
        if (shown != null) show(null);
    }

    /** Context handed to handlers; {@code server} tells which side received the payload. */
    private record Ctx(ServerPlayer sender, boolean server) implements IPayloadContext {
        @Override public Player player() {
            return server ? sender : Minecraft.getInstance().player;
        }

        @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }

        @Override public void reply(CustomPacketPayload payload) {
            if (server) toPlayer(sender, payload);
            else toServer(payload);
        }

        @Override public void disconnect(Component reason) {
            log.add("disconnect " + sender.getScoreboardName() + ": " + reason.getString());
            forget(sender);
        }
    }
}
