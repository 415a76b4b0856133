// Stand-in for Minecraft's net.minecraft.client.player.RemotePlayer: another player in the client's level.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(Level clientLevel, ServerPlayer source) {
        super(clientLevel, source);
    }
}
