// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector: a parsed target
// ("@a", "@p", "@s", a player name or a UUID) resolved against the online players when the command runs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final String target;
    private final boolean single;

    /** {@code target}: "@a", "@p", "@s", a player name or a UUID string. */
    public EntitySelector(String target, boolean single) {
        this.target = target;
        this.single = single;
    }

    public int getMaxResults() {
        return single || target.equals("@p") || target.equals("@s") || !target.startsWith("@") ? 1 : Integer.MAX_VALUE;
    }

    public boolean isSelfSelector() {
        return target.equals("@s");
    }

    /** The matching online players (possibly none). */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        switch (target) {
            case "@a" -> {
                return new ArrayList<>(online);
            }
            case "@s" -> {
                return source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
            }
            case "@p" -> {
                // With no source entity every player ties at distance 0, so the first alive player
                // in the list is chosen; Minecraft measures from the source's position, which a
                // console source also has.
                Entity from = source.getEntity();
                return online.stream().filter(Entity::isAlive)
                        .min(Comparator.comparingDouble(p -> from == null ? 0 : p.distanceToSqr(from)))
                        .map(List::of).orElse(List.of());
            }
            default -> {
                ServerPlayer p = byNameOrId(source);
                return p == null ? List.of() : List.of(p);
            }
        }
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        if (players.size() > 1) {
            throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        }
        return players.get(0);
    }

    @Nullable
    private ServerPlayer byNameOrId(CommandSourceStack source) {
        try {
            return source.getServer().getPlayerList().getPlayer(UUID.fromString(target));
        } catch (IllegalArgumentException notUuid) {
            return source.getServer().getPlayerList().getPlayerByName(target);
        }
    }

    @Override
    public String toString() {
        return "EntitySelector[" + target + "]";
    }
}
