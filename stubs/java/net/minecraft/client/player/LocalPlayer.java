// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the player the client shows.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(Level clientLevel, ServerPlayer source) {
        super(clientLevel, source);
    }
}
