/*
 * Registers two server commands, one that teaches spells and one that removes them, and carries
 * out each call against players' stored spell data. Each command gets the same leaves twice: once
 * directly under its literal, acting on the caller, and once under a "targets" player selector.
 * Those leaves are "all" or a spell id, and learning can also take a level. Execution first
 * settles the target set, where a non-operator may only name themselves, and then calls into
 * NmsServerHandler once per player. The number of spells changed is both the command result and
 * the chat summary.
 */
package com.obretia.nomorespellbooks.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.obretia.nomorespellbooks.Config;
import com.obretia.nomorespellbooks.bridge.IronsSpellsBridge;
import com.obretia.nomorespellbooks.data.NmsAttachments;
import com.obretia.nomorespellbooks.network.NmsServerHandler;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class NmsCommands {

    /**
     * Permission level that splits operator behaviour from player behaviour in suggestions,
     * learning, unlearning and target checks. No node carries a requires() filter, so every caller
     * can run the commands, and these checks happen inside the handlers.
     */
    private static final int OP_LEVEL = 2;

    private NmsCommands() {
    }

    /**
     * Suggestions: for an OP or a non-player source, every enabled spell; otherwise the spells
     * the caller carries on scrolls in their own inventory. The wildcard "all" is offered by the
     * literal branch itself.
     */
    private static final SuggestionProvider<CommandSourceStack> LEARN_SUGGEST = (ctx, builder) -> {
        // getPlayer() is null when the source is not a player, such as the console. That case
        // falls into the full-list branch below.
        ServerPlayer self = ctx.getSource().getPlayer();
        List<ResourceLocation> ids = new ArrayList<>();
        if (ctx.getSource().hasPermission(OP_LEVEL) || self == null) {
            for (AbstractSpell s : IronsSpellsBridge.enabledSpells()) {
                ids.add(s.getSpellResource());
            }
        } else {
            Inventory inv = self.getInventory();
            // Walks every slot of the player's inventory container. readScroll returns null for
            // stacks that are not spell scrolls, so only scroll spell ids are collected.
            for (int slot = 0; slot < inv.getContainerSize(); slot++) {
                IronsSpellsBridge.ScrollInfo info = IronsSpellsBridge.readScroll(inv.getItem(slot));
                if (info != null) {
                    ids.add(info.spellId());
                }
            }
        }
        return SharedSuggestionProvider.suggestResource(ids, builder);
    };

    /**
     * Suggests from the learned set of the caller, not of the selected targets. A non-player
     * source gets no suggestions.
     */
    private static final SuggestionProvider<CommandSourceStack> LEARNED_SUGGEST = (ctx, builder) -> {
        ServerPlayer self = ctx.getSource().getPlayer();
        Collection<ResourceLocation> ids = self != null
                ? NmsAttachments.learned(self).ids()
                : List.<ResourceLocation>of();
        return SharedSuggestionProvider.suggestResource(ids, builder);
    };

    /**
     * The self flag is fixed when the tree is built. The leaves under the bare literal act on the
     * caller, and the copies under "targets" resolve the selector at run time.
     */
    public static void register(RegisterCommandsEvent e) {
        LiteralArgumentBuilder<CommandSourceStack> learn = Commands.literal("nomorespellbooks_learn_spell");
        addLearnLeaves(learn, true);
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> learnTargets =
                Commands.argument("targets", EntityArgument.players());
        addLearnLeaves(learnTargets, false);
        learn.then(learnTargets);
        e.getDispatcher().register(learn);

        LiteralArgumentBuilder<CommandSourceStack> unlearn = Commands.literal("nomorespellbooks_unlearn");
        addUnlearnLeaves(unlearn, true);
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> unlearnTargets =
                Commands.argument("targets", EntityArgument.players());
        addUnlearnLeaves(unlearnTargets, false);
        unlearn.then(unlearnTargets);
        e.getDispatcher().register(unlearn);
    }

    /**
     * The self-bounded generic lets then() be chained on both literal and argument builders, so
     * one method fills both branches.
     */
    private static <T extends ArgumentBuilder<CommandSourceStack, T>> void addLearnLeaves(
            T parent, boolean self) {
        // The "all" leaf passes a null spell id, which doLearn reads as every enabled spell.
        parent.then(Commands.literal("all")
                .executes(ctx -> doLearn(ctx, self, null, -1)));
        // When the level is left out, -1 is passed. A typed level is always at least 1, because
        // the argument is bounded with integer(1).
        parent.then(Commands.argument("spell", ResourceLocationArgument.id())
                .suggests(LEARN_SUGGEST)
                .executes(ctx -> doLearn(ctx, self, ResourceLocationArgument.getId(ctx, "spell"), -1))
                .then(Commands.argument("level", IntegerArgumentType.integer(1))
                        .executes(ctx -> doLearn(ctx, self,
                                ResourceLocationArgument.getId(ctx, "spell"),
                                IntegerArgumentType.getInteger(ctx, "level")))));
    }

    private static <T extends ArgumentBuilder<CommandSourceStack, T>> void addUnlearnLeaves(
            T parent, boolean self) {
        parent.then(Commands.literal("all")
                .executes(ctx -> doUnlearn(ctx, self, null)));
        parent.then(Commands.argument("spell", ResourceLocationArgument.id())
                .suggests(LEARNED_SUGGEST)
                .executes(ctx -> doUnlearn(ctx, self, ResourceLocationArgument.getId(ctx, "spell"))));
    }

    /**
     * Counts only successful learns. For example, an operator runs "all" on two players, opLearn
     * returns true 4 times for the first and never for the second: the result is 4, the message
     * reads "4 spell(s) for 2 player(s)", and only the first player is synced.
     */
    private static int doLearn(CommandContext<CommandSourceStack> ctx, boolean self,
            ResourceLocation spellId, int level) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        Collection<ServerPlayer> targets = resolveTargets(ctx, self);
        if (targets == null) {
            return 0;
        }
        // Permission comes from the command source, not from the target being changed.
        boolean op = src.hasPermission(OP_LEVEL);
        int total = 0;
        for (ServerPlayer t : targets) {
            int learned;
            if (op) {
                if (spellId == null) {
                    int n = 0;
                    for (AbstractSpell s : IronsSpellsBridge.enabledSpells()) {
                        if (NmsServerHandler.opLearn(t, s.getSpellResource(), level)) {
                            n++;
                        }
                    }
                    learned = n;
                } else {
                    learned = NmsServerHandler.opLearn(t, spellId, level) ? 1 : 0;
                }
            } else {
                // Non-operators go through scrollLearn, which gets no level and returns a count.
                // The "all" leaf reaches it with a null id.
                learned = NmsServerHandler.scrollLearn(t, spellId);
            }
            // A sync is sent only to players whose data changed.
            if (learned > 0) {
                NmsServerHandler.syncTo(t);
            }
            total += learned;
        }
        // Copied into effectively final locals so the message lambda can capture them.
        int learnedTotal = total;
        int count = targets.size();
        src.sendSuccess(() -> Component.literal(
                "Learned " + learnedTotal + " spell(s) for " + count + " player(s)."), true);
        return total;
    }

    /**
     * Removes one spell (or all, when {@code spellId} is null). Operators bypass the
     * unlearn config switch.
     */
    private static int doUnlearn(CommandContext<CommandSourceStack> ctx, boolean self,
            ResourceLocation spellId) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        // Checked before targets are resolved, so a blocked player gets the translated refusal and
        // nothing is changed.
        if (!Config.allowUnlearn() && !src.hasPermission(OP_LEVEL)) {
            src.sendFailure(Component.translatable("message.nomorespellbooks.unlearn_disabled"));
            return 0;
        }
        Collection<ServerPlayer> targets = resolveTargets(ctx, self);
        if (targets == null) {
            return 0;
        }
        int total = 0;
        for (ServerPlayer t : targets) {
            // unlearnAllSpells reports how many were removed, while the single-spell path
            // contributes 0 or 1.
            int n = spellId == null
                    ? NmsServerHandler.unlearnAllSpells(t)
                    : (NmsServerHandler.unlearnSpell(t, spellId) ? 1 : 0);
            // Finished once per player, even when nothing was removed.
            NmsServerHandler.finishUnlearn(t);
            total += n;
        }
        int unlearnedTotal = total;
        int count = targets.size();
        src.sendSuccess(() -> Component.literal(
                "Unlearned " + unlearnedTotal + " spell(s) from " + count + " player(s)."), true);
        return total;
    }

    /**
     * Resolves the target set. A non-OP caller may only address themselves.
     */
    private static Collection<ServerPlayer> resolveTargets(CommandContext<CommandSourceStack> ctx,
            boolean self) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        if (self) {
            // getPlayerOrException throws a CommandSyntaxException when the source is not a
            // player, so the self form fails for console callers.
            return List.of(src.getPlayerOrException());
        }
        // Brigadier's getPlayers throws if the selector matches no player, so an empty target set
        // never reaches the loops.
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        if (!src.hasPermission(OP_LEVEL)) {
            ServerPlayer caller = src.getPlayer();
            // Compares by reference against the caller. For example, a non-operator using @a on a
            // server with three players is rejected even though the set contains them. Returning
            // null tells callers that the failure is already reported and they should return 0.
            if (caller == null || targets.size() != 1 || targets.iterator().next() != caller) {
                src.sendFailure(Component.literal("You can only target yourself."));
                return null;
            }
        }
        return targets;
    }
}
