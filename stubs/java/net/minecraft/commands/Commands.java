// Stand-in for Minecraft's net.minecraft.commands.Commands: the server's command dispatcher with the vanilla
// commands the mod's tests use (/gamerule, /attribute, /reload), and running a typed command line.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs command lines through one dispatcher and answers errors with failure messages, which this
 * stub builds as plain literals rather than Minecraft's translatable, styled components.
 */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    public static final int LEVEL_GAMEMASTERS = 2;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Registers /gamerule, /attribute and /reload, then (as NeoForge does) posts RegisterCommandsEvent on
     * the game bus so mods add theirs.
     */
    public Commands(MinecraftServer server) {
        registerGameRule();
        registerAttribute();
        dispatcher.register(literal("reload").requires(hasPermission(LEVEL_GAMEMASTERS)).executes(ctx -> {
            ctx.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
            ctx.getSource().getServer().reloadResources();
            return 0;
        }));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs a command line (leading '/' optional) and returns its result, or 0 when it failed; a failure
     * is reported to the source: the message, then where in the line it happened.
     */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) source.sendFailure(Component.literal(where(e)));
            return 0;
        } catch (RuntimeException e) {
            // This stub always logs the exception, whereas Minecraft logs it only when debug
            // logging is on and puts the exception message in a hover text on the failure.
            LOGGER.error("Command exception: /{}", line, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }

    /** Up to ten characters before the error, then the rest of the line, then "<--[HERE]". */
    private static String where(CommandSyntaxException e) {
        String input = e.getInput();
        int i = Math.min(input.length(), e.getCursor());
        // This joins plain strings, whereas Minecraft builds the message from components, with the
        // rest of the line red and underlined, the marker translated and italic, and a click that
        // puts the command back in chat.
        return (i > 10 ? "..." : "") + input.substring(Math.max(0, i - 10), i) + input.substring(i) + "<--[HERE]";
    }

    /** Completions for the last word of a partial command line (leading '/' optional). */
    public List<String> suggest(CommandSourceStack source, String partialCommand) {
        String line = partialCommand.startsWith("/") ? partialCommand.substring(1) : partialCommand;
        return dispatcher.suggest(line, source);
    }

    // ---- /gamerule <rule> [value] ----

    private void registerGameRule() {
        // The rule here is one free word checked at run time, and the value is parsed by
        // setFromString, whereas Minecraft registers each rule as its own literal with a value
        // argument typed for that rule.
        dispatcher.register(literal("gamerule").requires(hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("rule", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(GameRules.keys().keySet(), b))
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "rule");
                            GameRules.Value<?> value = rule(ctx, name);
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Gamerule " + name + " is currently set to: " + value.serialize()), false);
                            return value.getCommandResult();
                        })
                        .then(argument("value", StringArgumentType.word())
                                .suggests((ctx, b) -> {
                                    GameRules.Key<?> key = GameRules.keys().get(StringArgumentType.getString(ctx, "rule"));
                                    return key != null && rule(ctx, key.getId()) instanceof GameRules.BooleanValue
                                            ? SharedSuggestionProvider.suggest(List.of("true", "false"), b)
                                            : b.buildFuture();
                                })
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "rule");
                                    String text = StringArgumentType.getString(ctx, "value");
                                    GameRules.Value<?> value = rule(ctx, name);
                                    try {
                                        value.setFromString(text, ctx.getSource().getServer());
                                    } catch (IllegalArgumentException e) {
                                        throw new CommandSyntaxException(e.getMessage());
                                    }
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "Gamerule " + name + " is now set to: " + value.serialize()), true);
                                    return value.getCommandResult();
                                }))));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static GameRules.Value<?> rule(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        GameRules.Key key = GameRules.keys().get(name);
        if (key == null) throw new CommandSyntaxException("Unknown game rule: " + name);
        return (GameRules.Value<?>) ctx.getSource().getServer().getGameRules().getRule(key);
    }

    // ---- /attribute <target> <attribute> (get | base get | base set <value>) ----

    private void registerAttribute() {
        // The target must be a player, and the attribute must be an id in
        // DeferredRegister.ALL_ENTRIES; Minecraft's /attribute accepts an entity, reads the
        // attribute registry, takes an optional scale for get and has modifier subcommands.
        dispatcher.register(literal("attribute").requires(hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("target", EntityArgument.player())
                        .then(argument("attribute", ResourceLocationArgument.id())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggestResource(attributeIds(), b))
                                .then(literal("get").executes(ctx -> {
                                    double v = attribute(ctx).getValue();
                                    String what = describe(ctx);
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "Value of attribute " + what + " is " + v), false);
                                    return (int) v;
                                }))
                                .then(literal("base")
                                        .then(literal("get").executes(ctx -> {
                                            double v = attribute(ctx).getBaseValue();
                                            String what = describe(ctx);
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "Base value of attribute " + what + " is " + v), false);
                                            return (int) v;
                                        }))
                                        .then(literal("set").then(argument("value", DoubleArgumentType.doubleArg())
                                                .executes(ctx -> {
                                                    double v = DoubleArgumentType.getDouble(ctx, "value");
                                                    attribute(ctx).setBaseValue(v);
                                                    String what = describe(ctx);
                                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                                            "Base value for attribute " + what + " set to " + v), true);
                                                    return 1;
                                                })))))));
    }

    /** Ids of every registered attribute. */
    private static List<ResourceLocation> attributeIds() {
        List<ResourceLocation> ids = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Object> e : DeferredRegister.ALL_ENTRIES.entrySet()) {
            if (attributeHolder(e.getValue()) != null) ids.add(e.getKey());
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static Holder<Attribute> attributeHolder(Object entry) {
        if (entry instanceof Holder<?> h && h.value() instanceof Attribute) return (Holder<Attribute>) h;
        if (entry instanceof Attribute a) return Holder.direct(a);
        return null;
    }

    private static Attribute attributeOf(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(ctx, "attribute");
        Holder<Attribute> holder = attributeHolder(DeferredRegister.ALL_ENTRIES.get(id));
        if (holder == null) throw new CommandSyntaxException("Unknown attribute: " + id);
        return holder.value();
    }

    private static AttributeInstance attribute(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        Attribute attribute = attributeOf(ctx);
        AttributeInstance inst = target.getAttribute(Holder.direct(attribute));
        if (inst == null) {
            throw new CommandSyntaxException("Entity " + target.getName().getString() + " has no attribute "
                    + Component.translatable(attribute.getDescriptionId()).getString());
        }
        return inst;
    }

    /** "&lt;attribute name&gt; for entity &lt;name&gt;". */
    private static String describe(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return Component.translatable(attributeOf(ctx).getDescriptionId()).getString() + " for entity "
                + EntityArgument.getPlayer(ctx, "target").getName().getString();
    }
}
