// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: sends payloads through the in-process stubhost.Net.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import stubhost.Net;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** From the client to the server, as the player the client currently shows. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Net.toServer(payload);
        for (CustomPacketPayload p : payloads) Net.toServer(p);
    }

    /** From the server to one player's client. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Net.toPlayer(player, payload);
        for (CustomPacketPayload p : payloads) Net.toPlayer(player, p);
    }
}
