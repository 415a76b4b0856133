// Stand-in for Minecraft's net.minecraft.world.level.Level: one dimension with its clock, players and
// loose entities; server levels share the server's GameRules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = key("minecraft:overworld");
    public static final ResourceKey<Level> NETHER = key("minecraft:the_nether");
    public static final ResourceKey<Level> END = key("minecraft:the_end");

    public final boolean isClientSide;
    @Nullable
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final GameRules ownRules;
    private long gameTime;
    private final List<Player> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();

    /** A level; with a server its game rules are the server's. */
    public Level(@Nullable MinecraftServer server, ResourceKey<Level> dimension, boolean isClientSide) {
        this.server = server;
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.ownRules = server == null ? new GameRules() : null;
    }

    public static ResourceKey<Level> key(String id) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id));
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    @Nullable
    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public GameRules getGameRules() {
        return server != null ? server.getGameRules() : ownRules;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** The players in this level (live list). */
    public List<Player> players() {
        return players;
    }

    @Nullable
    public Player getPlayerByUUID(UUID id) {
        for (Player p : players) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    /** Adds an entity to this level (players go to {@link #players()}). */
    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof Player p) {
            if (players.contains(p)) return false;
            players.add(p);
        } else {
            if (entities.contains(entity)) return false;
            entities.add(entity);
        }
        return true;
    }

    /** Takes an entity (or player) out of this level; false when it wasn't here. */
    public boolean removeEntity(Entity entity) {
        return entity instanceof Player p ? players.remove(p) : entities.remove(entity);
    }

    /** Non-player entities in this level, e.g. dropped items (read-only view). */
    public List<Entity> entities() {
        return Collections.unmodifiableList(entities);
    }

    @Override
    public String toString() {
        return "Level[" + dimension.location() + "]";
    }
}
