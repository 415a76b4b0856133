// Host-side in-process network for the stand-ins (not a Minecraft class): payload registry, byte-level send/receive, a client of its own for each player.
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/**
 * Every payload really travels as bytes: it is encoded with its registered StreamCodec, and the
 * receiving side decodes those bytes (leftover bytes are an error) before its handler runs.
 * Handler exceptions propagate to the caller.
 *
 * <p>Each player has a client of its own, and all of them run: a client-bound payload is handled
 * by its player's client (in the order sent, each after the one before has finished), a
 * server-bound one comes from the client running. One client at a time is Minecraft's instance:
 * the shown one ({@link #show}), which takes the host's input, or for a moment another
 * ({@link #onClientOf}). A client is its Minecraft (screen, player, level, tasks) together with the
 * static fields of the client-side classes given to {@link #clients}, swapped in and out.</p>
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

    private record Packet(UUID to, Registration<?> reg, byte[] bytes) {}

    /** One player's own client while another runs: its Minecraft and its client classes' static fields. */
    private record Client(Minecraft mc, Map<Field, Object> statics) {}

    private static final Map<String, Registration<?>> REGISTRY = new LinkedHashMap<>();
    /** Client-bound payloads not yet handled, in the order sent. */
    private static final ArrayDeque<Packet> PENDING = new ArrayDeque<>();
    /** The clients that aren't running, by player. */
    private static final Map<UUID, Client> CLIENTS = new HashMap<>();
    /** The client classes' static fields but constants: what each client holds of its own. */
    private static final List<Field> CLIENT_FIELDS = new ArrayList<>();
    private static Supplier<Minecraft> newMinecraft;
    private static Map<Field, Object> freshStatics;
    /** Whose client is Minecraft's instance now (null: a fresh one that no player has had). */
    private static UUID owner;
    /** Every send, in order: "S->C <id> to <name>", "C->S <id> from <name>", "disconnect <name>: <reason>". */
    public static final List<String> log = new ArrayList<>();
    private static UUID shown;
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

    /** The online player whose client runs now, or null. */
    @Nullable
    private static ServerPlayer connected() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return owner == null || server == null ? null : server.getPlayerList().getPlayer(owner);
    }

    /** PacketDistributor.sendToServer: encode, decode and run the server handler as the running client's player. */
    public static void toServer(CustomPacketPayload payload) {
        ServerPlayer sender = connected();
        if (sender == null) throw new IllegalStateException("sendToServer while no player is shown (Net.show)");
        Registration<?> reg = lookup(payload, true);
        byte[] bytes = reg.encode(payload);
        log.add("C->S " + payload.type().id() + " from " + sender.getScoreboardName());
        reg.receive(bytes, new Ctx(sender, true));
    }

    /** PacketDistributor.sendToPlayer: encode, then {@code player}'s client handles it. */
    public static void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> reg = lookup(payload, false);
        PENDING.add(new Packet(player.getUUID(), reg, reg.encode(payload)));
        log.add("S->C " + payload.type().id() + " to " + player.getScoreboardName());
        if (draining) return;
        draining = true;
        try {
            Packet packet;
            while ((packet = PENDING.poll()) != null) {
                Packet p = packet;
                onClientOf(p.to(), () -> {
                    ServerPlayer to = connected();
                    if (to != null) p.reg().receive(p.bytes(), new Ctx(to, false));
                });
            }
        } finally {
            draining = false;
        }
    }

    /**
     * Host: a new client is made by {@code factory}; what it holds of its own, beside its Minecraft,
     * is the static fields of {@code classes} that aren't constants (maps count by their contents),
     * at the values they have now. Starts with a fresh client.
     */
    public static void clients(Supplier<Minecraft> factory, Class<?>... classes) {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int mods = f.getModifiers();
                if (Modifier.isStatic(mods) && (!Modifier.isFinal(mods) || Map.class.isAssignableFrom(f.getType()))) {
                    f.setAccessible(true);
                    CLIENT_FIELDS.add(f);
                }
            }
        }
        newMinecraft = factory;
        freshStatics = captureStatics();
        closeClients();
    }

    /** Host: every player's client goes, and what was still on its way; a fresh one, showing no one, takes their place. */
    public static void closeClients() {
        CLIENTS.clear();
        PENDING.clear();
        owner = null;
        shown = null;
        Minecraft.set(newMinecraft.get());
        restoreStatics(freshStatics);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map<Field, Object> captureStatics() {
        Map<Field, Object> values = new HashMap<>();
        try {
            for (Field f : CLIENT_FIELDS) {
                Object value = f.get(null);
                values.put(f, Modifier.isFinal(f.getModifiers()) ? new HashMap<>((Map) value) : value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void restoreStatics(Map<Field, Object> values) {
        try {
            for (Field f : CLIENT_FIELDS) {
                if (Modifier.isFinal(f.getModifiers())) {
                    Map map = (Map) f.get(null);
                    map.clear();
                    map.putAll((Map) values.get(f));
                } else {
                    f.set(null, values.get(f));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the running client aside and runs {@code id}'s own (a fresh one if it has none yet), its world brought up to date. */
    private static void switchClient(UUID id) {
        if (!Objects.equals(id, owner)) {
            if (owner != null) CLIENTS.put(owner, new Client(Minecraft.getInstance(), captureStatics()));
            Client client = CLIENTS.remove(id);
            if (client == null) client = new Client(newMinecraft.get(), freshStatics);
            Minecraft.set(client.mc());
            restoreStatics(client.statics());
            owner = id;
        }
        syncClientWorld();
    }

    /** Runs {@code action} on the client of the player with this id, then goes back to the one that ran. */
    public static void onClientOf(UUID id, Runnable action) {
        UUID back = owner;
        switchClient(id);
        try {
            action.run();
        } finally {
            if (back != null) switchClient(back);
        }
    }

    /** Shows {@code player}'s own client (null: the running client stays, showing no one). */
    public static void show(@Nullable ServerPlayer player) {
        shown = player == null ? null : player.getUUID();
        if (player != null) switchClient(shown);
    }

    /**
     * The vanilla entity sync for the running client: its level holds a client copy of every player
     * in its player's dimension, following the server's; Minecraft's player and level are set (none
     * once its player has left).
     */
    public static void syncClientWorld() {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer self = connected();
        if (self == null) {
            mc.player = null;
            mc.level = null;
            return;
        }
        if (mc.level == null || !mc.level.dimension().equals(self.level().dimension())) {
            mc.level = new Level(null, self.level().dimension(), true);
        }
        Level clientLevel = mc.level;
        List<ServerPlayer> tracked = self.level().players().stream()
                .filter(p -> p instanceof ServerPlayer && !p.isRemoved()).map(p -> (ServerPlayer) p).toList();
        clientLevel.players().removeIf(c -> tracked.stream().noneMatch(p -> ((AbstractClientPlayer) c).source == p));
        for (ServerPlayer p : tracked) {
            Player copy = clientLevel.getPlayerByUUID(p.getUUID());
            if (copy == null) {
                copy = p == self ? new LocalPlayer(clientLevel, p) : new RemotePlayer(clientLevel, p);
                clientLevel.addFreshEntity(copy);
            }
            ((AbstractClientPlayer) copy).follow();
        }
        mc.player = clientLevel.getPlayerByUUID(self.getUUID());
    }

    /** The shown player, while online. */
    @Nullable
    public static ServerPlayer shown() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return shown == null || server == null ? null : server.getPlayerList().getPlayer(shown);
    }

    /** Number of log entries starting with {@code prefix} (e.g. "S->C nomorespellbooks:sync_learned"). */
    public static int count(String prefix) {
        return (int) log.stream().filter(s -> s.startsWith(prefix)).count();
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
        }
    }
}
