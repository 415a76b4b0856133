// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: made by the host; holds the levels
// (an overworld plus any the host creates), the player list, one GameRules shared by every level,
// the command tree and a tick counter. Tasks given to execute() run at once (single thread).
package net.minecraft.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList = new PlayerList(this);
    private final Map<ResourceKey<Level>, Level> levels = new LinkedHashMap<>();
    @Nullable
    private Commands commands;
    private int tickCount;
    /** What /reload and {@link #reloadResources()} run (set by the host: reload datapacks, fire events). */
    @Nullable
    public Runnable reloadHook;

    public MinecraftServer() {
        createLevel(Level.OVERWORLD);
    }

    public Level overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** The level named by id ("minecraft:the_nether" or "the_nether"), or null. */
    @Nullable
    public Level getLevel(String id) {
        return getLevel(Level.key(id));
    }

    @Nullable
    public Level getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** The level with this id, made (sharing the server's rules) when it doesn't exist yet. */
    public Level createLevel(String id) {
        return createLevel(Level.key(id));
    }

    public Level createLevel(ResourceKey<Level> key) {
        return levels.computeIfAbsent(key, k -> new Level(this, k, false));
    }

    public Iterable<Level> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    /** The command tree, made on first use. */
    public Commands getCommands() {
        if (commands == null) commands = new Commands(this);
        return commands;
    }

    /** Runs the task now (everything is on one thread). */
    public void execute(Runnable task) {
        task.run();
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: the counter and every level's game time advance by one. */
    public void tick() {
        tickCount++;
        for (Level l : levels.values()) l.setGameTime(l.getGameTime() + 1);
    }

    /** Reloads datapacks through {@link #reloadHook} (nothing when unset). */
    public void reloadResources() {
        if (reloadHook != null) reloadHook.run();
    }

}
