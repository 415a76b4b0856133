// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the online players of a server and its operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The online players (live list; use add/remove to change it). */
    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public int getPlayerCount() {
        return players.size();
    }

    /** Makes the player an operator (permission level 4), online now or when it joins. */
    public void op(GameProfile profile) {
        ops.add(profile.getId());
        ServerPlayer online = getPlayer(profile.getId());
        if (online != null) online.permissionLevel = 4;
    }

    /** Puts the player online (an operator's with its permission level) and into its level. */
    public void add(ServerPlayer player) {
        if (ops.contains(player.getUUID())) player.permissionLevel = 4;
        if (!players.contains(player)) players.add(player);
        if (player.level() != null) player.level().addFreshEntity(player);
    }

    /** Takes the player offline and out of its level. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        if (player.level() != null) player.level().removeEntity(player);
    }

    /**
     * Replaces a player by a fresh entity with the same name and id (after death, or leaving the
     * End when {@code keepEverything}), copying what survives via {@link ServerPlayer#restoreFrom}.
     * Firing the clone/respawn events is the caller's job.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        ServerPlayer fresh = new ServerPlayer(server, old.level(), old.getGameProfile().getName(), old.getUUID());
        fresh.restoreFrom(old, keepEverything);
        int index = players.indexOf(old);
        if (index >= 0) players.set(index, fresh);
        else players.add(fresh);
        if (old.level() != null) {
            old.level().removeEntity(old);
            old.level().addFreshEntity(fresh);
        }
        return fresh;
    }

    public void broadcastSystemMessage(Component message, boolean actionBar) {
        for (ServerPlayer p : players) p.displayClientMessage(message, actionBar);
    }
}
