// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: the receiving side's view of one payload.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    /** On the server the sending ServerPlayer; on the client the client's player. */
    Player player();

    /** Runs {@code task} on the main thread (here: right away, exceptions propagate). */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** Sends {@code payload} back to the other side of this connection. */
    void reply(CustomPacketPayload payload);

    /** Closes this connection with {@code reason}. */
    void disconnect(Component reason);
}
