// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent: the client's player
// joins or leaves a server (game bus).
package net.neoforged.neoforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    @Nullable
    private final Player player;

    protected ClientPlayerNetworkEvent(@Nullable Player player) {
        this.player = player;
    }

    @Nullable
    public Player getPlayer() {
        return player;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(Player player) {
            super(player);
        }
    }

    /** The player may be null when the connection closes before a player existed. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable Player player) {
            super(player);
        }
    }

    public static class Clone extends ClientPlayerNetworkEvent {
        private final Player oldPlayer;

        public Clone(Player oldPlayer, Player newPlayer) {
            super(newPlayer);
            this.oldPlayer = oldPlayer;
        }

        public Player getOldPlayer() {
            return oldPlayer;
        }

        public Player getNewPlayer() {
            return getPlayer();
        }
    }
}
