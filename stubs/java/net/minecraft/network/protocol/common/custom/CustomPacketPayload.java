// Stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload: a payload names its Type (id) for routing.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    /** The payload's type; the network layer finds the registered codec and handler by its id. */
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {}
}
