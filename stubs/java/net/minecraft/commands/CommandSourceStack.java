// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command (a player or the
// server console), with a permission level; feedback goes to the player's chat or to consoleLog.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;
    /** Feedback sent to a source that is not a player (the console). */
    public final List<Component> consoleLog;

    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this(player.getServer(), player, permissionLevel, new ArrayList<>());
    }

    /** A player source at the player's own operator level. */
    public CommandSourceStack(ServerPlayer player) {
        this(player, player.permissionLevel);
    }

    /** The server console (no player). */
    public CommandSourceStack(MinecraftServer server, int permissionLevel) {
        this(server, null, permissionLevel, new ArrayList<>());
    }

    private CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, int permissionLevel,
            List<Component> consoleLog) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.consoleLog = consoleLog;
    }

    /** The same source at another permission level (console output shared). */
    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(server, player, level, consoleLog);
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    @Nullable
    public Entity getEntity() {
        return player;
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("An entity is required to run this command here");
        return player;
    }

    public boolean isPlayer() {
        return player != null;
    }

    public Level getLevel() {
        return player != null ? player.level() : server.overworld();
    }

    /** "Server" for the console, else the player's name. */
    public String getTextName() {
        return player != null ? player.getScoreboardName() : "Server";
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) names.add(p.getScoreboardName());
        return names;
    }

    /** Sends the message to this source ({@code allowLogging}, telling other operators, is not modelled). */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        sendSystemMessage(message.get());
    }

    /** Sends the message in red. */
    public void sendFailure(Component message) {
        sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else consoleLog.add(message);
    }
}
