// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument: a player target argument
// ("@s", "@a", "@p", a name or a UUID); resolved to online players when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    /** Any number of players. */
    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    /** Exactly one player. */
    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    /** The selected players; throws "No player was found" when there are none. */
    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Missing selector type");
            char type = reader.read();
            if (type == 'e') {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader,
                        "Only players may be affected by this command, but the provided selector includes entities");
            }
            // Only @a, @p and @s get past this check, so "@r" fails here as an unknown selector
            // type, while Minecraft's argument also accepts @r, a random player.
            if (type != 'a' && type != 'p' && type != 's') {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Unknown selector type '@" + type + "'");
            }
            if (reader.canRead() && reader.peek() == '[') {
                // Any "[" after the type fails the parse in this stub, while Minecraft's selector
                // parser reads options such as @a[distance=..5] and filters the players by them.
                throw CommandSyntaxException.at(reader, "Selector options are not supported");
            }
            if (single && type == 'a') {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader,
                        "Only one player is allowed, but the provided selector allows more than one");
            }
            return new EntitySelector("@" + type, single);
        }
        String name = reader.readString();
        if (name.isEmpty() || (name.length() > 16 && !isUuid(name))) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Invalid name or UUID");
        }
        return new EntitySelector(name, single);
    }

    private static boolean isUuid(String s) {
        try {
            UUID.fromString(s);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Online player names, and the selectors. */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (!(context.getSource() instanceof SharedSuggestionProvider source)) return Suggestions.empty();
        List<String> options = new ArrayList<>(List.of("@p", "@s"));
        if (!single) options.add(0, "@a");
        options.addAll(source.getOnlinePlayerNames());
        return SharedSuggestionProvider.suggest(options, builder);
    }
}
