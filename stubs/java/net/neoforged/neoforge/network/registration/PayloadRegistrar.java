// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar: registers play payloads (recorded in stubhost.Net).
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import stubhost.Net;

public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /** Client-to-server payload; {@code handler} runs on the server. A type id may be registered only once. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Net.register(true, type, codec, handler, version);
        return this;
    }

    /** Server-to-client payload; {@code handler} runs on the client. A type id may be registered only once. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Net.register(false, type, codec, handler, version);
        return this;
    }
}
