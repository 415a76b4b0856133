/*
 * Runs the server side of the spell codex, teaching and presets. Each client payload handler
 * queues its work onto the server thread, re-reads the player's attachments, checks locks, learned
 * caps and slot budgets, changes the stored state and pushes a full resync. Learning, installing
 * and preset swaps either finish at once or become one SpellTask held in the player's single
 * ActiveTask slot. tickTask counts that task down, re-checks it through stillValid and then calls
 * the same finish methods the instant path uses. A teach is two linked tasks, TEACH on the teacher
 * and STUDY on the learner, each naming the other's UUID, and the learner's half completes both.
 */
package com.obretia.nomorespellbooks.network;

import com.obretia.nomorespellbooks.Config;
import com.obretia.nomorespellbooks.NoMoreSpellbooks;
import com.obretia.nomorespellbooks.bridge.IronsSpellsBridge;
import com.obretia.nomorespellbooks.curio.VirtualSpellbookManager;
import com.obretia.nomorespellbooks.data.ActiveTask;
import com.obretia.nomorespellbooks.data.InstalledEntry;
import com.obretia.nomorespellbooks.data.InstalledSpells;
import com.obretia.nomorespellbooks.data.LearnedSpells;
import com.obretia.nomorespellbooks.data.NmsAttachments;
import com.obretia.nomorespellbooks.data.SpellCosts;
import com.obretia.nomorespellbooks.data.SpellCostsReload;
import com.obretia.nomorespellbooks.data.SpellPresets;
import com.obretia.nomorespellbooks.data.SpellTask;
import com.obretia.nomorespellbooks.data.SpellTimesReload;
import com.obretia.nomorespellbooks.data.TeachOffers;
import com.obretia.nomorespellbooks.data.UnpaidLevels;
import com.obretia.nomorespellbooks.logic.InkRefund;
import com.obretia.nomorespellbooks.logic.InstallRules;
import com.obretia.nomorespellbooks.logic.PaidLevels;
import com.obretia.nomorespellbooks.logic.PresetRules;
import com.obretia.nomorespellbooks.logic.SlotCost;
import com.obretia.nomorespellbooks.logic.TeachRules;
import com.obretia.nomorespellbooks.world.NmsAttributes;
import com.obretia.nomorespellbooks.world.NmsGameRules;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handling of the spell codex, timed tasks, teaching and presets.
 *
 * Payload handlers enqueue their work onto the server thread, re-validate all
 * state from the player's attachments, and sync the result back.
 *
 * <p>Nothing here trusts the client: learn checks the scroll is still in the
 * named slot and the spell is not locked; install/set-level check the learned
 * cap and the lock; everything clamps levels.
 */
public final class NmsServerHandler {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private NmsServerHandler() {}

    // -- codex: learn -------------------------------------------------------

    public static void learn(NmsPayloads.LearnSpell payload, IPayloadContext ctx) {
        // enqueueWork runs the lambda on the server's main thread, where attachments and
        // inventories may be touched; every payload handler below follows this pattern.
        ctx.enqueueWork(() -> {
            // Server-bound payloads come from a connected player, so the context player is cast to
            // ServerPlayer to reach server-only APIs.
            ServerPlayer sp = (ServerPlayer) ctx.player();
            if (refuseIfLocked(sp)) return;
            // The slot index comes from the client, so the scroll read from it is compared with
            // the payload's spell and level; a moved or swapped stack drops the request silently.
            ItemStack stack = sp.getInventory().getItem(payload.slot());
            IronsSpellsBridge.ScrollInfo info = IronsSpellsBridge.readScroll(stack);
            if (info == null || !info.spellId().equals(payload.spellId())
                    || info.level() != payload.level()) {
                return; // slot changed or not a scroll -> drop
            }
            // An id that resolves to no spell ends the request without a message.
            AbstractSpell spell = IronsSpellsBridge.spell(payload.spellId());
            if (spell == null) return;
            if (IronsSpellsBridge.isLockedFor(spell, sp)) {
                refuse(sp, IronsSpellsBridge.lockedMessage(spell));
                return;
            }
            LearnedSpells learned = NmsAttachments.learned(sp);
            // The scroll level must pass isScrollLearnable against the current learned cap; a
            // rejection drops the request without a message.
            if (!InstallRules.isScrollLearnable(learned.cap(payload.spellId()), info.level())) return;
            int ticks = learnTicks(sp, payload.spellId(), info.level());
            // A positive tick count stores a LEARN task that carries the inventory slot, so
            // stillValid can recheck the scroll each tick and finishLearn can consume it later;
            // zero finishes at once.
            if (ticks > 0) {
                startTask(sp, new SpellTask(SpellTask.Kind.LEARN,
                        payload.spellId(), info.level(), payload.slot(), ticks, ticks));
            } else {
                finishLearn(sp, payload.slot(), payload.spellId(), info.level());
                // The instant path syncs here because finishLearn never syncs; on the timed path
                // startTask does its own sync.
                syncTo(sp);
            }
        });
    }

    // -- codex: install -----------------------------------------------------

    public static void install(NmsPayloads.InstallSpell payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.player();
            if (refuseIfLocked(sp)) return;
            // requestInstall chooses between an instant and a timed install and does its own lock,
            // cap and slot checks.
            requestInstall(sp, payload.spellId(), payload.level());
        });
    }

    // -- codex: set installed level -----------------------------------------

    public static void setLevel(NmsPayloads.SetLevel payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.player();
            if (refuseIfLocked(sp)) return;
            // Only a spell already in the loadout can be resized; placing a new spell goes through
            // install, so a missing entry drops the request.
            if (NmsAttachments.installed(sp).find(payload.spellId()).isEmpty()) return;
            // finishing=false selects the slots_full refusal; applyInstall clamps the requested
            // level, so the stored level may differ from the payload's.
            if (applyInstall(sp, payload.spellId(), payload.level(), false)) {
                // The chosen level is copied from the entry as stored after clamping, not from the
                // payload, so the remembered value matches the loadout.
                NmsAttachments.installed(sp).find(payload.spellId())
                        .ifPresent(e -> NmsAttachments.chosen(sp).set(payload.spellId(), e.level()));
                syncTo(sp);
            }
        });
    }

    // -- codex: remember last chosen level for a not-installed spell ---------

    public static void setChosenLevel(NmsPayloads.SetChosenLevel payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.player();
            if (refuseIfLocked(sp)) return;
            AbstractSpell spell = IronsSpellsBridge.spell(payload.spellId());
            // The learned cap decides both whether the spell can be installed and the upper bound
            // of the remembered level.
            int cap = NmsAttachments.learned(sp).cap(payload.spellId());
            if (spell == null || !InstallRules.canInstall(cap)) return; // not learned
            // The remembered level is clamped by the spell's min and max and the learned cap;
            // requestInstall later prefers it over the level a client sends.
            NmsAttachments.chosen(sp).set(payload.spellId(),
                    InstallRules.clampLevel(payload.level(),
                            IronsSpellsBridge.spellMin(spell), IronsSpellsBridge.spellMax(spell), cap));
            syncTo(sp);
        });
    }

    // -- codex: reorder ------------------------------------------------------

    public static void reorder(NmsPayloads.ReorderInstalled payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.player();
            if (refuseIfLocked(sp)) return;
            // No cap or slot check runs here; only the codex lock gates the client's order before
            // it is passed on.
            NmsAttachments.installed(sp).reorder(payload.order());
            syncTo(sp);
        });
    }

    // -- codex: uninstall ----------------------------------------------------

    public static void uninstall(NmsPayloads.Uninstall payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.player();
            if (refuseIfLocked(sp)) return;
            // Removing from the loadout keeps the spell learned and keeps its chosen level, so a
            // later install restores that level.
            NmsAttachments.installed(sp).remove(payload.spellId());
            syncTo(sp);
        });
    }

    // -- codex: unlearn (refunds ink, frees installed slot) -------------------

    public static void unlearn(NmsPayloads.UnlearnSpell payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.player();
            if (refuseIfLocked(sp)) return;
            // The config gate comes before any change, so a refused unlearn refunds no ink and
            // touches no attachment.
            if (!Config.allowUnlearn()) {
                refuse(sp, Component.translatable("message.nomorespellbooks.unlearn_disabled"));
                return;
            }
            // unlearnSpell changes the attachments and refunds ink but does not sync;
            // finishUnlearn then reconciles Iron's learned flags with the remaining spells and
            // syncs.
            unlearnSpell(sp, payload.spellId());
            finishUnlearn(sp);
        });
    }

    // -- timebox: cancel -----------------------------------------------------

    public static void cancelTask(NmsPayloads.CancelTask payload, IPayloadContext ctx) {
        // Cancelling skips refuseIfLocked, so a player can leave a running teach session even
        // while it locks the codex.
        ctx.enqueueWork(() -> cancelTask((ServerPlayer) ctx.player()));
    }

    /** Ticks a learn takes; 0 when the gamerule turns learn time off. */
    private static int learnTicks(ServerPlayer player, ResourceLocation id, int level) {
        Level world = player.level();
        // With timed learning on, the per-spell time table gets the spell, the level and both
        // gamerule values, base ticks and per-level ticks, and returns the count.
        return !NmsGameRules.learnTakesTime(world) ? 0
                : SpellTimesReload.active().learnTicks(id, level,
                        NmsGameRules.learnTimeTicks(world), NmsGameRules.learnTimePerLevel(world));
    }

    /** Ticks installing costs; 0 under a false gamerule. */
    private static int installTicks(ServerPlayer player) {
        Level world = player.level();
        // Install time is one flat gamerule value, the same for every spell and level.
        return NmsGameRules.installTakesTime(world) ? NmsGameRules.installTimeTicks(world) : 0;
    }

    /** Start a task only if none is running (one timebox slot); reports busy. */
    private static void startTask(ServerPlayer player, SpellTask task) {
        ActiveTask store = NmsAttachments.task(player);
        SpellTask running = store.get();
        // Only one task may exist per player; a second request is refused with the running task's
        // name and nothing is stored.
        if (running != null) {
            refuse(player, Component.translatable(
                    "message.nomorespellbooks.task_busy", taskName(player, running)));
            return;
        }
        store.set(task);
        // TEACH and STUDY never reach startTask, because teachAnswer stores them directly, so the
        // default branch serves INSTALL.
        String key = switch (task.kind()) {
            case LEARN -> "message.nomorespellbooks.learn_started";
            case SWAP -> "message.nomorespellbooks.preset_swap_started";
            default -> "message.nomorespellbooks.install_started";
        };
        // The overlay flag true puts the message on the action bar; formatTicks renders the total
        // as seconds or m:ss.
        player.displayClientMessage(
                Component.translatable(key, taskName(player, task), formatTicks(task.totalTicks())),
                true);
        // The sync carries the new task, so the client can show the timebox at once.
        syncTo(player);
    }

    /**
     * A teach session just vanished from {@code player} ({@code task}), so the
     * other party must not be left holding a task that no longer exists. Only
     * acts when the partner's task is a session pointing back at
     * {@code player}.
     */
    static void endSession(ServerPlayer player, @Nullable SpellTask task) {
        // Every caller has already cleared player's own task; only the partner's record is changed
        // here.
        if (task == null || !task.isSession()) return;
        ServerPlayer other = partner(player, task);
        if (other == null) return;
        SpellTask theirs = NmsAttachments.task(other).get();
        if (theirs == null || !theirs.isSession()) return;
        // The back-pointer check keeps a partner who has since joined a different session from
        // having that session torn down.
        if (theirs.partner() == null || !theirs.partner().equals(player.getUUID())) return;
        NmsAttachments.task(other).clear();
        other.displayClientMessage(Component.translatable("message.nomorespellbooks.teach_interrupted"), true);
        syncTo(other);
    }

    /**
     * Clears this player's task first, then unwinds a linked teach partner, then messages and
     * syncs; a null player or an empty store does nothing.
     */
    public static void cancelTask(ServerPlayer player) {
        if (player == null) return;
        ActiveTask store = NmsAttachments.task(player);
        SpellTask task = store.get();
        if (task == null) return;
        store.clear();
        endSession(player, task);
        player.displayClientMessage(Component.translatable("message.nomorespellbooks.task_cancelled"), true);
        syncTo(player);
    }

    /** Server tick for one player: count down, complete, or abort on invalid. */
    public static void tickTask(ServerPlayer player) {
        ActiveTask store = NmsAttachments.task(player);
        SpellTask task = store.get();
        if (task == null) return;
        // Validity is checked before the countdown, so a broken condition aborts the task with no
        // partial effect; the store is cleared before endSession unwinds a teach partner.
        if (!stillValid(player, task)) {
            store.clear();
            endSession(player, task);
            player.displayClientMessage(Component.translatable(
                    "message.nomorespellbooks.task_aborted", taskName(player, task)), true);
            syncTo(player);
            return;
        }
        // The kind decides which gamerule governs the remaining time.
        boolean timed = switch (task.kind()) {
            case LEARN, TEACH, STUDY -> NmsGameRules.learnTakesTime(player.level());
            case INSTALL -> NmsGameRules.installTakesTime(player.level());
            case SWAP -> NmsGameRules.installTakesTime(player.level())
                    && NmsGameRules.presetSwapTakesTime(player.level());
        };
        // The teacher's half never completes on its own: it is kept until the
        // learner's STUDY half finishes the session.
        SpellTask next = timed ? task.withTicksLeft(task.ticksLeft() - 1) : task.withTicksLeft(0);
        // A finished TEACH record stays stored, so stillValid keeps checking it each tick and the
        // teacher side can still abort the session until finishTeach clears it.
        if (next.done() && task.kind() == SpellTask.Kind.TEACH) {
            store.set(next);
            return;
        }
        if (!next.done()) {
            store.set(next);
            // Progress is sent only on multiples of 20 ticks, once per second: ticksLeft 180 sends
            // a packet, 179 does not.
            if (next.ticksLeft() % 20 == 0) {
                PacketDistributor.sendToPlayer(player, new NmsPayloads.SyncTask(Optional.of(next)));
            }
            return;
        }
        // Clearing before the finish actions means the finished INSTALL no longer counts in
        // slotsUsed when applyInstall checks the budget again.
        store.clear();
        if (task.kind() == SpellTask.Kind.STUDY) {
            // The learner's half of the teach timebox has run out: close it
            // from the learner's side, granting the spell and ending both
            // sessions (the teacher's TEACH record is cleared inside).
            ServerPlayer teacher = partner(player, task);
            // Without an online teacher nothing is granted; the learner's already-cleared task is
            // synced along with an interrupted notice.
            if (teacher == null) {
                player.displayClientMessage(
                        Component.translatable("message.nomorespellbooks.teach_interrupted"), true);
                syncTo(player);
                return;
            }
            // finishTeach messages and syncs both players, so the shared finish message below is
            // skipped.
            finishTeach(teacher, player, task.spellId(), task.level());
            return;
        }
        if (task.isSwap()) {
            // applySwap re-checks the preset, sends its own messages and syncs with the swap flag,
            // so the shared message is skipped.
            applySwap(player, task.slot(), true);
            return;
        } else if (task.kind() == SpellTask.Kind.LEARN) {
            finishLearn(player, task.slot(), task.spellId(), task.level());
        } else {
            // finishing=true makes applyInstall report install_cancelled_slots when the budget no
            // longer fits.
            if (!applyInstall(player, task.spellId(), task.level(), true)) {
                syncTo(player); // refusal already messaged; resync the stored level
                return;
            }
        }
        // Only LEARN and INSTALL get this far, since every other kind returned above.
        player.displayClientMessage(Component.translatable(
                task.kind() == SpellTask.Kind.LEARN
                        ? "message.nomorespellbooks.learn_finished"
                        : "message.nomorespellbooks.install_finished",
                spellName(player, task.spellId())), true);
        syncTo(player);
    }

    /** Is the condition that started this timebox still valid? */
    private static boolean stillValid(ServerPlayer player, SpellTask task) {
        if (task.isSwap()) {
            // Preset edits are refused while a swap runs, so only slot
            // occupancy can have changed under the timer.
            return NmsAttachments.presets(player).get(task.slot()).isPresent();
        }
        // Every task other than a swap names a real spell; an unknown id or a spell now locked for
        // this player makes the task invalid.
        AbstractSpell spell = IronsSpellsBridge.spell(task.spellId());
        if (spell == null) return false;
        if (IronsSpellsBridge.isLockedFor(spell, player)) return false;
        if (task.isSession()) {
            // A teach session is valid only while the partner still runs the
            // matching opposite-kind session for the same spell, and the teach
            // conditions still hold.
            ServerPlayer partner = partner(player, task);
            if (partner == null) return false;
            SpellTask theirs = NmsAttachments.task(partner).get();
            if (theirs == null || !theirs.isSession() || theirs.kind() == task.kind()) return false;
            if (!theirs.spellId().equals(task.spellId())) return false;
            if (theirs.partner() == null || !theirs.partner().equals(player.getUUID())) return false;
            // The roles come from this task's kind, so teachStillPossible gets the teacher first
            // whichever half is being ticked.
            ServerPlayer teacher = (task.kind() == SpellTask.Kind.TEACH) ? player : partner;
            ServerPlayer learner = (task.kind() == SpellTask.Kind.TEACH) ? partner : player;
            return teachStillPossible(teacher, learner, task.spellId(), task.level());
        }
        if (task.kind() == SpellTask.Kind.LEARN) {
            // The scroll has not been consumed, so it must still sit in the
            // slot and still name this spell + level.
            if (task.slot() < 0 || task.slot() >= player.getInventory().getContainerSize()) return false;
            IronsSpellsBridge.ScrollInfo info =
                    IronsSpellsBridge.readScroll(player.getInventory().getItem(task.slot()));
            // The learnable check repeats because the learned cap can change while the timer runs;
            // opLearn, for one, ignores running tasks.
            return info != null && info.spellId().equals(task.spellId()) && info.level() == task.level()
                    && InstallRules.isScrollLearnable(NmsAttachments.learned(player).cap(task.spellId()),
                            task.level());
        }
        // An INSTALL only needs the spell to stay learned while it runs; the slot budget is
        // checked again when applyInstall completes it, not on every tick.
        return InstallRules.canInstall(NmsAttachments.learned(player).cap(task.spellId()));
    }

    // -- timebox: learn completion (shared with the instant path) ------------

    /** Grant the level, mark it learned on Iron's side, consume the scroll if configured. */
    private static void finishLearn(ServerPlayer player, int slot, ResourceLocation id, int level) {
        // learnPaid raises the cap and updates the paid ledger, which later sets the ink refund
        // when the spell is unlearned.
        learnPaid(player, id, level);
        // Iron's learned flag is set here as well; finishUnlearn later clears flags that no
        // learned spell backs.
        IronsSpellsBridge.markIronsLearned(player, id);
        if (Config.consumeScrollOnLearn()
                && slot >= 0 && slot < player.getInventory().getContainerSize()) {
            // The slot is read again and must still hold a scroll of this spell before one item is
            // taken; shrink(1) changes the live stack in the inventory.
            IronsSpellsBridge.ScrollInfo info = IronsSpellsBridge.readScroll(player.getInventory().getItem(slot));
            if (info != null && info.spellId().equals(id)) {
                player.getInventory().getItem(slot).shrink(1);
            }
        }
    }

    // -- teaching -------------------------------------------------------------

    public static void teachRequest(NmsPayloads.TeachRequest payload, IPayloadContext ctx) {
        // The queued work hands off to the ServerPlayer overload, which server code can also call
        // directly on the main thread.
        ctx.enqueueWork(() -> teachRequest(payload, (ServerPlayer) ctx.player()));
    }

    /**
     * Teacher side of a teach: re-validate everything (gamerule, target,
     * range, both books, the teacher's own known level) before sending the
     * offer. The conditions are checked again when the offer is answered,
     * because books can change in between.
     */
    static void teachRequest(NmsPayloads.TeachRequest payload, ServerPlayer teacher) {
        if (teacher == null) return;
        if (refuseIfLocked(teacher)) return;
        if (!NmsGameRules.teachEnabled(teacher.level())) {
            refuse(teacher, Component.translatable("message.nomorespellbooks.teach_disabled"));
            return;
        }
        AbstractSpell spell = IronsSpellsBridge.spell(payload.spellId());
        if (spell == null) return;
        MinecraftServer srv = teacher.getServer();
        // The target UUID comes from the client; getPlayer returns null for anyone not online.
        ServerPlayer learner = srv == null ? null : srv.getPlayerList().getPlayer(payload.target());
        // Online, in the same level, and not self.
        if (learner == null || learner == teacher || learner.level() != teacher.level()) {
            refuse(teacher, Component.translatable("message.nomorespellbooks.teach_no_target"));
            return;
        }
        // The teacher level's game time is the clock for both the decline cooldown and the offer
        // expiry set below.
        long now = teacher.level().getGameTime();
        // A recent decline by this learner, logged by recordDecline in teachAnswer, blocks repeat
        // offers from this teacher until its cooldown has passed.
        if (TeachOffers.isDeclineCoolingDown(teacher.getUUID(), learner.getUUID(), now)) {
            refuse(teacher, Component.translatable(
                    "message.nomorespellbooks.teach_cooldown", nameOf(learner)));
            return;
        }
        // distanceToSqr gives the squared distance, which inRange compares with the teachRange
        // gamerule.
        if (!TeachRules.inRange(teacher.distanceToSqr(learner), NmsGameRules.teachRange(teacher.level()))) {
            refuse(teacher, Component.translatable(
                    "message.nomorespellbooks.teach_too_far", nameOf(learner)));
            return;
        }
        // Teacher side requirement: knows the spell (any positive book level).
        int teacherCap = NmsAttachments.learned(teacher).cap(payload.spellId());
        if (teacherCap <= 0) {
            refuse(teacher, Component.translatable("message.nomorespellbooks.teach_not_known"));
            return;
        }
        // The requested level is clamped using the spell's min and max and the teacher's cap, and
        // that clamped level is what gets offered.
        int level = TeachRules.clampTeachLevel(payload.level(), IronsSpellsBridge.spellMin(spell),
                IronsSpellsBridge.spellMax(spell), teacherCap);
        // canTeach weighs the teacher's cap, the learner's cap and the clamped level; any refusal
        // is reported to the teacher as the learner knowing it already.
        if (!TeachRules.canTeach(teacherCap, NmsAttachments.learned(learner).cap(payload.spellId()), level)) {
            refuse(teacher, Component.translatable(
                    "message.nomorespellbooks.teach_knows_already", nameOf(learner)));
            return;
        }
        // The spell must not be locked for the learner.
        if (IronsSpellsBridge.isLockedFor(spell, learner)) {
            refuse(teacher, Component.translatable(
                    "message.nomorespellbooks.teach_locked", nameOf(learner)));
            return;
        }
        // Both players must be idle, because an accepted teach takes the task slot of each.
        if (!NmsAttachments.task(teacher).isEmpty() || !NmsAttachments.task(learner).isEmpty()) {
            refuse(teacher, Component.translatable(
                    "message.nomorespellbooks.teach_busy", nameOf(learner)));
            return;
        }
        // An unexpired offer already waiting for this learner, from any teacher, blocks a new one.
        if (TeachOffers.hasPending(learner.getUUID(), now)) {
            refuse(teacher, Component.translatable(
                    "message.nomorespellbooks.teach_pending", nameOf(learner)));
            return;
        }
        // The offer expires after TeachOffers.TTL_TICKS.
        TeachOffers.put(learner.getUUID(), new TeachOffers.Offer(
                teacher.getUUID(), payload.spellId(), level, now + TeachOffers.TTL_TICKS));
        // The offer is stored under the learner's UUID before the packet goes out, and the packet
        // carries the study time from learnTicks so the learner sees the duration before
        // accepting.
        PacketDistributor.sendToPlayer(learner, new NmsPayloads.TeachOffer(
                teacher.getUUID(), nameOf(teacher), payload.spellId(), level,
                learnTicks(teacher, payload.spellId(), level)));
        inform(teacher, Component.translatable("message.nomorespellbooks.teach_offer_sent", nameOf(learner)));
    }

    public static void teachAnswer(NmsPayloads.TeachAnswer payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> teachAnswer(payload, (ServerPlayer) ctx.player()));
    }

    /** Learner side: take the offer, then start both timeboxes or say no. */
    static void teachAnswer(NmsPayloads.TeachAnswer payload, ServerPlayer learner) {
        if (learner == null) return;
        // take is given the current game time, and a null result is reported to the learner as an
        // expired offer.
        TeachOffers.Offer offer = TeachOffers.take(learner.getUUID(), learner.level().getGameTime());
        if (offer == null) {
            inform(learner, Component.translatable("message.nomorespellbooks.teach_offer_expired"));
            return;
        }
        MinecraftServer srv = learner.getServer();
        ServerPlayer teacher = srv == null ? null : srv.getPlayerList().getPlayer(offer.teacher());
        // A decline records teacher, learner and time, which feeds the cooldown teachRequest
        // checks; the teacher is told only when online.
        if (!payload.accept()) {
            TeachOffers.recordDecline(offer.teacher(), learner.getUUID(), learner.level().getGameTime());
            if (teacher != null) {
                inform(teacher, Component.translatable(
                        "message.nomorespellbooks.teach_declined", nameOf(learner)));
            }
            return;
        }
        if (teacher == null) {
            inform(learner, Component.translatable("message.nomorespellbooks.teach_partner_gone"));
            return;
        }
        // The busy check repeats because either player may have started a task since the offer was
        // sent.
        if (!NmsAttachments.task(teacher).isEmpty() || !NmsAttachments.task(learner).isEmpty()) {
            inform(learner, Component.translatable("message.nomorespellbooks.teach_busy", nameOf(teacher)));
            inform(teacher, Component.translatable("message.nomorespellbooks.teach_busy", nameOf(learner)));
            return;
        }
        // All teach conditions are tested again at acceptance, as range, caps, locks and the
        // gamerule may have changed while the offer waited.
        if (!teachStillPossible(teacher, learner, offer.spellId(), offer.level())) {
            inform(learner, Component.translatable("message.nomorespellbooks.teach_partner_gone"));
            inform(teacher, Component.translatable("message.nomorespellbooks.teach_partner_gone"));
            return;
        }
        // The study time uses the same learnTicks as scroll learning, based on the teacher's
        // level; zero means learning time is off.
        int ticks = learnTicks(teacher, offer.spellId(), offer.level());
        if (ticks <= 0) {
            // Time-free teaching completes at once.
            finishTeach(teacher, learner, offer.spellId(), offer.level());
            return;
        }
        // Both halves run for the same number of ticks, each pointing at the other.
        NmsAttachments.task(learner).set(new SpellTask(SpellTask.Kind.STUDY,
                offer.spellId(), offer.level(), -1, ticks, ticks, teacher.getUUID()));
        NmsAttachments.task(teacher).set(new SpellTask(SpellTask.Kind.TEACH,
                offer.spellId(), offer.level(), -1, ticks, ticks, learner.getUUID()));
        inform(learner, Component.translatable("message.nomorespellbooks.teach_started_learner",
                spellName(learner, offer.spellId()), nameOf(teacher), formatTicks(ticks)));
        inform(teacher, Component.translatable("message.nomorespellbooks.teach_started_teacher",
                spellName(teacher, offer.spellId()), nameOf(learner), formatTicks(ticks)));
        // Both players are synced so each client shows its own half of the session.
        syncTo(learner);
        syncTo(teacher);
    }

    /** All conditions the two halves of a teach session must keep holding. */
    static boolean teachStillPossible(ServerPlayer teacher, ServerPlayer learner,
                                      ResourceLocation id, int level) {
        // Called from teachAnswer and, through stillValid, on every tick of both halves, so any
        // failed condition aborts the whole session.
        if (!NmsGameRules.teachEnabled(teacher.level())) return false;
        if (!teacher.isAlive() || !learner.isAlive()) return false;
        AbstractSpell spell = IronsSpellsBridge.spell(id);
        if (spell == null) return false;
        if (learner.level() != teacher.level()) return false;
        if (!TeachRules.inRange(teacher.distanceToSqr(learner),
                NmsGameRules.teachRange(teacher.level()))) return false;
        if (IronsSpellsBridge.isLockedFor(spell, learner)) return false;
        return TeachRules.canTeach(NmsAttachments.learned(teacher).cap(id),
                NmsAttachments.learned(learner).cap(id), level);
    }

    /**
     * The player left the world (logged out) while a teach was pending or
     * running — the two-sided completion can never land, so forget the offers
     * and unwind the other side's state.
     */
    public static void onLogout(ServerPlayer player) {
        // Pending offers tied to this UUID are dropped before any running session is unwound.
        if (player == null) return;
        TeachOffers.forget(player.getUUID());
        // endSessionOf clears this player's task and the partner's linked one; no sync goes to the
        // player who is leaving.
        endSessionOf(player);
    }

    /**
     * A teach session that ends by death must not strand the partner: without
     * this the other side would hold a live timebox waiting on a player who
     * can no longer respond.
     */
    public static void onDeath(ServerPlayer player) {
        if (player == null) return;
        // The dying player is synced only when a session was actually ended; other task kinds are
        // not touched here.
        if (endSessionOf(player)) syncTo(player);
    }

    /** End {@code player}'s session (if it is one) and unwind the partner. */
    private static boolean endSessionOf(ServerPlayer player) {
        // Returns whether a session was cleared, so callers can decide whether a sync is needed.
        SpellTask task = NmsAttachments.task(player).get();
        if (task == null || !task.isSession()) return false;
        NmsAttachments.task(player).clear();
        endSession(player, task);
        return true;
    }

    /** Two-sided teach completion: the learner gains the spell and both tasks end. */
    static void finishTeach(ServerPlayer teacher, ServerPlayer learner, ResourceLocation id, int level) {
        // learnTaught marks the gained levels as taught in the ledger, which PaidLevels.paid reads
        // when unlearnSpell later works out a refund.
        learnTaught(learner, id, level);
        IronsSpellsBridge.markIronsLearned(learner, id);
        // Both records are cleared whichever half triggered completion; the time-free path in
        // teachAnswer calls this while both stores are still empty.
        NmsAttachments.task(learner).clear();
        NmsAttachments.task(teacher).clear();
        inform(learner, Component.translatable("message.nomorespellbooks.teach_finished_learner",
                spellName(learner, id), nameOf(teacher)));
        inform(teacher, Component.translatable("message.nomorespellbooks.teach_finished_teacher",
                spellName(teacher, id), nameOf(learner)));
        syncTo(learner);
        syncTo(teacher);
    }

    // -- operator: learn --------------------------------------------------------

    /**
     * Operator learn: grant the spell and mark it learned on the Iron's side.
     * The granted level is at least 1.
     *
     * @param requestedLevel the level to grant, or {@code 0} or less for the spell's max level
     * @return whether the book changed
     */
    public static boolean opLearn(ServerPlayer player, ResourceLocation id, int requestedLevel) {
        AbstractSpell spell = IronsSpellsBridge.spell(id);
        if (spell == null) return false;
        int max = IronsSpellsBridge.spellMax(spell);
        int min = Math.max(1, IronsSpellsBridge.spellMin(spell));
        // With min 1 and max 5: a request of 0 gives 5, 9 gives 5 and 3 gives 3; a spell whose min
        // is 0 still gets at least 1.
        int level = requestedLevel <= 0 ? max : Math.max(min, Math.min(requestedLevel, max));
        LearnedSpells learned = NmsAttachments.learned(player);
        int before = learned.cap(id);
        learnPaid(player, id, level);
        IronsSpellsBridge.markIronsLearned(player, id);
        // The result compares with the cap read before learning, so a cap of 4 and a level of 3
        // returns false even though learnPaid still ran.
        return level > before;
    }

    // -- codex: scroll bulk-learn ---------------------------------------------

    /**
     * Learn from every scroll in the inventory, or only a named spell's
     * scrolls. Returns how many were learned. Refused while learning takes
     * time.
     */
    public static int scrollLearn(ServerPlayer player, ResourceLocation onlyId) {
        if (NmsGameRules.learnTakesTime(player.level())) {
            // Batch learning skips the timebox, so with timed learning the
            // player is sent to the codex's one-by-one learn instead.
            refuse(player, Component.translatable("message.nomorespellbooks.use_codex"));
            return 0;
        }
        int count = 0;
        LearnedSpells learned = NmsAttachments.learned(player);
        var inv = player.getInventory();
        // Each slot is visited once, so a stack of several scrolls gives at most one learn per
        // slot, and with consumption on only one item of it is used.
        for (int slot = 0; slot < inv.getContainerSize(); slot++) {
            ItemStack stack = inv.getItem(slot);
            IronsSpellsBridge.ScrollInfo info = IronsSpellsBridge.readScroll(stack);
            if (info == null) continue;
            // A null onlyId lets every scroll through.
            if (onlyId != null && !info.spellId().equals(onlyId)) continue;
            AbstractSpell spell = IronsSpellsBridge.spell(info.spellId());
            if (spell == null) continue;
            boolean locked = IronsSpellsBridge.isLockedFor(spell, player);
            // Locked spells are reported only when targeted explicitly.
            if (!InstallRules.isLearnable(locked, learned.cap(info.spellId()), info.level())) {
                // Rejections that come from the cap rather than a lock are skipped silently in
                // both modes.
                if (locked && onlyId != null) {
                    refuse(player, IronsSpellsBridge.lockedMessage(spell));
                }
                continue;
            }
            // Each learn raises the cap at once, so a later scroll of the same spell and level in
            // the inventory is judged against the raised cap.
            learnPaid(player, info.spellId(), info.level());
            IronsSpellsBridge.markIronsLearned(player, info.spellId());
            if (Config.consumeScrollOnLearn()) {
                stack.shrink(1);
            }
            count++;
        }
        // The count is 0 both when the batch was refused and when nothing was learnable; no sync
        // happens here.
        return count;
    }

    // -- codex: unlearn ------------------------------------------------------

    /**
     * Unlearn one spell: drop it from learned + installed and forget its
     * chosen level. Ink is refunded for what the player actually paid (half of
     * the paid level) when the config enables refunds. Returns whether it was
     * learned.
     */
    public static boolean unlearnSpell(ServerPlayer player, ResourceLocation id) {
        LearnedSpells learned = NmsAttachments.learned(player);
        int cap = learned.cap(id);
        boolean had = cap > 0;
        UnpaidLevels unpaid = NmsAttachments.unpaid(player);
        int paid = PaidLevels.paid(unpaid.get(id), cap);
        if (had && paid > 0) {
            refundInk(player, id, paid);
        }
        // The ledger and chosen level are dropped here, but Iron's flags are not, so callers must
        // follow with finishUnlearn.
        unpaid.set(id, null);
        NmsAttachments.chosen(player).remove(id);
        learned.unlearn(id);
        NmsAttachments.installed(player).remove(id);
        return had;
    }

    /** Unlearn every learned spell. Returns how many were learned. */
    public static int unlearnAllSpells(ServerPlayer player) {
        // Unlike unlearnSpell this also clears the running task and neither reconciles Iron's
        // flags nor syncs; the caller must do both.
        LearnedSpells learned = NmsAttachments.learned(player);
        Map<ResourceLocation, Integer> snapshot = learned.view();
        UnpaidLevels unpaid = NmsAttachments.unpaid(player);
        // Refund ink for everything paid, before forgetting any of it.
        for (Map.Entry<ResourceLocation, Integer> e : snapshot.entrySet()) {
            int paid = PaidLevels.paid(unpaid.get(e.getKey()), e.getValue());
            if (paid > 0) refundInk(player, e.getKey(), paid);
        }
        unpaid.clear();
        NmsAttachments.chosen(player).clear();
        learned.clear();
        NmsAttachments.installed(player).clear();
        NmsAttachments.task(player).clear(); // a learn/install may target a just-unlearned spell
        return snapshot.size();
    }

    /** Grant a level as paid and update the paid ledger. */
    private static void learnPaid(ServerPlayer player, ResourceLocation id, int level) {
        LearnedSpells learned = NmsAttachments.learned(player);
        UnpaidLevels unpaid = NmsAttachments.unpaid(player);
        int before = learned.cap(id);
        learned.learn(id, level);
        // afterPaidLearn gets the old ledger entry, the cap before, the granted level and the cap
        // after, and its result replaces the entry.
        unpaid.set(id, PaidLevels.afterPaidLearn(unpaid.get(id), before, level, learned.cap(id)));
    }

    /** Grant a taught level; the paid ledger records it as taught, not paid. */
    private static void learnTaught(ServerPlayer learner, ResourceLocation id, int level) {
        LearnedSpells learned = NmsAttachments.learned(learner);
        UnpaidLevels unpaid = NmsAttachments.unpaid(learner);
        int before = learned.cap(id);
        learned.learn(id, level);
        unpaid.set(id, PaidLevels.afterTaught(unpaid.get(id), before, learned.cap(id)));
    }

    /** Give back ink for half the paid level, when the config enables refunds. */
    private static void refundInk(ServerPlayer player, ResourceLocation id, int paidLevel) {
        // Nothing is given when refunds are off, when the spell is unknown, or when no ink exists
        // for the level.
        if (!Config.refundInkOnUnlearn()) return;
        AbstractSpell spell = IronsSpellsBridge.spell(id);
        if (spell == null) return;
        // The ink is chosen for the level InkRefund.halfLevel returns, not for the paid level
        // itself.
        ItemStack ink = IronsSpellsBridge.inkForSpellAtLevel(spell,
                InkRefund.halfLevel(paidLevel));
        if (ink == null || ink.isEmpty()) return;
        // giveItemToPlayer adds the ink to the inventory and drops whatever does not fit at the
        // player's position.
        ItemHandlerHelper.giveItemToPlayer(player, ink);
    }

    /** Unlearn follow-up: clear Iron's learned flags not backed by a learned spell, then sync. */
    public static void finishUnlearn(ServerPlayer player) {
        // The ids of the spells still learned form the keep list; Iron's learned flags outside it
        // are cleared.
        IronsSpellsBridge.reconcileIronsLearned(player, NmsAttachments.learned(player).ids());
        syncTo(player);
    }

    // -- shared install core (re-validates lock, cap, clamp, slots) -----------

    /**
     * Instant-or-timed install: a new install waits behind the install
     * timebox, with the slot budget checked at start; the placement itself is
     * re-validated when the timebox ends. Reinstalling anything already
     * placed is never timed.
     */
    private static void requestInstall(ServerPlayer player, ResourceLocation id, int requested) {
        AbstractSpell spell = IronsSpellsBridge.spell(id);
        if (spell == null) return;
        if (IronsSpellsBridge.isLockedFor(spell, player)) {
            refuse(player, IronsSpellsBridge.lockedMessage(spell));
            return;
        }
        LearnedSpells learned = NmsAttachments.learned(player);
        if (!InstallRules.canInstall(learned.cap(id))) return;
        var installed = NmsAttachments.installed(player);
        boolean already = installed.find(id).isPresent();
        var chosen = NmsAttachments.chosen(player).get(id); // remembered level, else requested
        // A remembered chosen level wins over the payload: chosen 4 with a requested 2 resolves
        // from 4, then installLevel bounds it by min, max and cap.
        int level = InstallRules.installLevel(chosen != null ? chosen : requested,
                IronsSpellsBridge.spellMin(spell), IronsSpellsBridge.spellMax(spell), learned.cap(id));
        // An already placed spell goes straight to applyInstall, which treats it as a level change
        // against the budget.
        int ticks = already ? 0 : installTicks(player);
        if (ticks <= 0) {
            applyInstall(player, id, level, false);
            return;
        }
        // Checked before the timebox starts so the clock never runs for a refused install.
        int cost = SpellCostsReload.active().costAt(id, level);
        // used leaves out this spell's own entry and any in-flight install of it.
        int used = slotsUsed(player, id);
        if (!SlotCost.fitsInstall(Config.enableSpellSlots(), slotBudget(player), used, cost)) {
            // The message shows the cost and the free count max(0, budget - used): budget 10 and
            // used 7 show 3 free.
            refuseSlots(player, cost, used);
            return;
        }
        // The task stores the level already resolved; from here on slotsUsed counts its cost as
        // reserved.
        startTask(player, new SpellTask(SpellTask.Kind.INSTALL, id, level, -1, ticks, ticks));
    }

    /** Shared clamp, slot check and placement. */
    private static boolean applyInstall(ServerPlayer player, ResourceLocation id, int requested,
                                        boolean finishing) {
        AbstractSpell spell = IronsSpellsBridge.spell(id);
        if (spell == null) return false;
        LearnedSpells learned = NmsAttachments.learned(player);
        int cap = learned.cap(id);
        // A spell that is not learned returns false without any message.
        if (!InstallRules.canInstall(cap)) return false;
        InstalledSpells installed = NmsAttachments.installed(player);
        // The level is clamped on every call, so a remembered or client value cannot go past the
        // spell's bounds or the cap.
        int level = InstallRules.clampLevel(requested,
                IronsSpellsBridge.spellMin(spell), IronsSpellsBridge.spellMax(spell), cap);
        SpellCosts costs = SpellCostsReload.active();
        int newCost = costs.costAt(id, level);
        int budget = slotBudget(player);
        boolean enabled = Config.enableSpellSlots();
        // An existing entry means a level change; otherwise this is a fresh placement.
        var current = installed.find(id);
        boolean fits;
        int used;
        if (current.isPresent()) {
            // Already placed: only the level-induced delta against the budget.
            used = slotsUsed(player, null);
            fits = SlotCost.fitsLevelChange(enabled, budget, used,
                    costs.costAt(id, current.get().level()), newCost);
        } else {
            used = slotsUsed(player, id);
            fits = SlotCost.fitsInstall(enabled, budget, used, newCost);
        }
        if (!fits) {
            if (finishing) {
                // The slot budget changed while the install timebox ran.
                refuse(player, Component.translatable(
                        "message.nomorespellbooks.install_cancelled_slots", spellName(player, id)));
                return false;
            }
            refuseSlots(player, newCost, used);
            return false;
        }
        // Success syncs here; setLevel and tickTask sync again after their own follow-up changes.
        installed.put(id, level);
        syncTo(player);
        return true;
    }

    // -- presets ---------------------------------------------------------------

    public static void savePreset(NmsPayloads.SavePreset payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.player();
            // Refusing edits during a swap keeps the preset a running swap points at from changing
            // under its timer.
            if (refusePresetEdit(sp)) return;
            // The preset captures the current loadout entries with their levels.
            var loadout = NmsAttachments.installed(sp).entries();
            if (loadout.isEmpty()) {
                // A preset of nothing would swap to nothing — always a mistake.
                refuse(sp, Component.translatable("message.nomorespellbooks.preset_refused_empty"));
                return;
            }
            if (!PresetRules.validName(payload.name())) {
                refuse(sp, Component.translatable("message.nomorespellbooks.preset_refused_name"));
                return;
            }
            SpellPresets presets = NmsAttachments.presets(sp);
            // validName checks the raw name, but the trimmed name is what gets stored.
            SpellPresets.Preset preset = new SpellPresets.Preset(payload.name().trim(), loadout);
            // A negative index adds a new preset; a false from add is reported with
            // preset_refused_full.
            if (payload.index() < 0) {
                if (!presets.add(preset)) {
                    refuse(sp, Component.translatable(
                            "message.nomorespellbooks.preset_refused_full", PresetRules.MAX_PRESETS));
                    return;
                }
            } else if (presets.get(payload.index()).isPresent()) {
                presets.set(payload.index(), preset); // overwrite keeps the slot's order
            } else {
                return; // stale index
            }
            inform(sp, Component.translatable("message.nomorespellbooks.preset_saved", preset.name()));
            syncTo(sp);
        });
    }

    public static void renamePreset(NmsPayloads.RenamePreset payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.player();
            if (refusePresetEdit(sp)) return;
            if (!PresetRules.validName(payload.name())) {
                refuse(sp, Component.translatable("message.nomorespellbooks.preset_refused_name"));
                return;
            }
            // Only the name is validated here; the index goes to rename as the client sent it.
            NmsAttachments.presets(sp).rename(payload.index(), payload.name().trim());
            syncTo(sp);
        });
    }

    public static void deletePreset(NmsPayloads.DeletePreset payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.player();
            if (refusePresetEdit(sp)) return;
            NmsAttachments.presets(sp).remove(payload.index());
            syncTo(sp);
        });
    }

    public static void movePreset(NmsPayloads.MovePreset payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.player();
            if (refusePresetEdit(sp)) return;
            // signum limits each move to one step: a delta of 5 moves by +1, -3 by -1 and 0 by 0.
            NmsAttachments.presets(sp).move(payload.index(), Integer.signum(payload.delta()));
            syncTo(sp);
        });
    }

    public static void swapPreset(NmsPayloads.SwapPreset payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> swapPreset((ServerPlayer) ctx.player(), payload.index()));
    }

    /**
     * Activate a preset: unlearned or locked members are skipped, and the slot
     * budget gates the whole loadout up front (everything or nothing).
     */
    static void swapPreset(ServerPlayer player, int index) {
        // The codex lock is checked first; the payload handler and server-side callers share this
        // path.
        if (refuseIfLocked(player)) return;
        SpellPresets.Preset preset = NmsAttachments.presets(player).get(index).orElse(null);
        if (preset == null) return;
        // One timebox slot: a swap is refused while another task runs.
        SpellTask running = NmsAttachments.task(player).get();
        if (running != null) {
            refuse(player, Component.translatable("message.nomorespellbooks.task_busy",
                    taskName(player, running)));
            return;
        }
        // The preset is resolved against current rules now, so an empty or oversized swap is
        // refused before a timer starts; applySwap resolves it again when it completes.
        Applied applied = applied(player, preset);
        if (applied.entries().isEmpty()) {
            refuse(player, Component.translatable(
                    "message.nomorespellbooks.preset_refused_nothing", preset.name()));
            return;
        }
        // used is 0 because the swap replaces the whole loadout, so only the resolved total
        // counts; budget 10 and a resolved cost 12 are refused with 12 and 10 in the message.
        if (!SlotCost.fitsInstall(Config.enableSpellSlots(),
                slotBudget(player), 0, applied.cost())) {
            refuse(player, Component.translatable("message.nomorespellbooks.preset_refused_slots",
                    applied.cost(), slotBudget(player)));
            return;
        }
        // The swap time depends on which spells the swap changes.
        List<String> installedIds = new ArrayList<>();
        for (var e : NmsAttachments.installed(player).entries()) {
            installedIds.add(e.spellId().toString());
        }
        List<String> appliedIds = new ArrayList<>();
        for (var e : applied.entries()) {
            appliedIds.add(e.spellId().toString());
        }
        // swapTicks gets both gamerules, the install time and both id lists, and its result picks
        // between a timed SWAP and an immediate applySwap.
        int ticks = PresetRules.swapTicks(NmsGameRules.installTakesTime(player.level()),
                NmsGameRules.presetSwapTakesTime(player.level()),
                installTicks(player), appliedIds, installedIds);
        if (ticks > 0) {
            // The SWAP task keeps the preset index in its slot field, beside the fixed id from
            // NoMoreSpellbooks.loc and level 0; taskName and stillValid read the index back from
            // slot.
            startTask(player, new SpellTask(SpellTask.Kind.SWAP,
                    NoMoreSpellbooks.loc("preset"), 0, index, ticks, ticks));
            return;
        }
        applySwap(player, index, false);
    }

    /**
     * Replace the installed loadout with the preset's resolved loadout (see
     * {@link #applied}) and make the preset active. {@code finishing} means
     * this is a deferred swap completing behind the timebox, which changes the
     * refusal message when the slots no longer fit.
     */
    private static void applySwap(ServerPlayer player, int index, boolean finishing) {
        // The preset is looked up again by index; if it is gone, the method only resyncs.
        SpellPresets presets = NmsAttachments.presets(player);
        SpellPresets.Preset preset = presets.get(index).orElse(null);
        if (preset == null) {
            syncTo(player);
            return;
        }
        // The preset is resolved again because caps, locks or costs may have changed while a timed
        // swap ran.
        Applied applied = applied(player, preset);
        if (applied.entries().isEmpty()) {
            refuse(player, Component.translatable(
                    "message.nomorespellbooks.preset_refused_nothing", preset.name()));
            syncTo(player);
            return;
        }
        if (!SlotCost.fitsInstall(Config.enableSpellSlots(), slotBudget(player), 0, applied.cost())) {
            refuse(player, Component.translatable(
                    finishing
                            ? "message.nomorespellbooks.swap_cancelled_slots"
                            : "message.nomorespellbooks.preset_refused_slots",
                    applied.cost(), slotBudget(player)));
            syncTo(player);
            return;
        }
        InstalledSpells installed = NmsAttachments.installed(player);
        // The loadout is cleared only after every check has passed, so a refused swap leaves the
        // old loadout in place.
        installed.clear();
        var chosen = NmsAttachments.chosen(player);
        for (var e : applied.entries()) {
            installed.put(e.spellId(), e.level());
            // Chosen levels follow the placed levels, so later installs of these spells start from
            // them.
            chosen.set(e.spellId(), e.level());
        }
        // The active index travels to the client in the SyncPresets packet.
        presets.setActive(index);
        // Skipped spells are joined with a comma and a space, so two skipped spells read as "A,
        // B".
        inform(player, applied.skipped().isEmpty()
                ? Component.translatable("message.nomorespellbooks.preset_swapped", preset.name())
                : Component.translatable("message.nomorespellbooks.preset_skipped",
                        preset.name(), String.join(", ", applied.skipped())));
        // Flag this sync as following a successful preset swap.
        syncTo(player, true);
    }

    /** The loadout a swap would actually place, against the live rules. */
    private record Applied(List<InstalledEntry> entries, List<String> skipped, int cost) {}

    /** The loadout a swap would actually place, against the live rules. */
    private static Applied applied(ServerPlayer player, SpellPresets.Preset preset) {
        // Entries keep preset order, and each placed entry adds its cost at the clamped level to
        // the total.
        LearnedSpells learned = NmsAttachments.learned(player);
        SpellCosts costs = SpellCostsReload.active();
        List<InstalledEntry> out = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        int cost = 0;
        for (var e : preset.entries()) {
            AbstractSpell spell = IronsSpellsBridge.spell(e.spellId());
            int cap = learned.cap(e.spellId());
            if (spell == null || !InstallRules.canInstall(cap)
                    || IronsSpellsBridge.isLockedFor(spell, player)) {
                // Unknown spells are listed by raw id, known ones by display name.
                skipped.add(spell == null ? e.spellId().toString()
                        : spellName(player, e.spellId()).getString());
                continue;
            }
            // The preset level is bounded by the spell's min and max and the learned cap, and the
            // cost is taken at that bounded level.
            int level = InstallRules.clampLevel(e.level(), IronsSpellsBridge.spellMin(spell),
                    IronsSpellsBridge.spellMax(spell), cap);
            out.add(new InstalledEntry(e.spellId(), level));
            cost += costs.costAt(e.spellId(), level);
        }
        return new Applied(out, skipped, cost);
    }

    /**
     * Common gate for preset editing: a locked codex or a running swap refuses
     * every edit. Reports and returns {@code true} when refused.
     */
    private static boolean refusePresetEdit(ServerPlayer player) {
        // Apart from the codex lock, only a running SWAP blocks edits; learn, install and teach
        // tasks do not.
        if (refuseIfLocked(player)) return true;
        SpellTask task = NmsAttachments.task(player).get();
        if (task != null && task.isSwap()) {
            refuse(player, Component.translatable("message.nomorespellbooks.preset_refused_swap_running"));
            return true;
        }
        return false;
    }

    /** A human name for a timebox: the spell, or the preset being swapped in. */
    private static Component taskName(ServerPlayer player, SpellTask task) {
        // A swap task holds the preset index in slot, so the name is read live; a missing preset
        // shows the literal "preset".
        if (!task.isSwap()) return spellName(player, task.spellId());
        return Component.literal(NmsAttachments.presets(player).get(task.slot())
                .map(SpellPresets.Preset::name).orElse("preset"));
    }

    // -- shared slot accounting ------------------------------------------------

    /** Slots the installed loadout occupies, optionally ignoring one spell
     *  (used when that spell is being resized). An in-flight install also
     *  counts: its cost was checked against the budget and must stay
     *  spoken for while the timebox runs. */
    static int slotsUsed(ServerPlayer player, @Nullable ResourceLocation exclude) {
        SpellCosts costs = SpellCostsReload.active();
        int used = 0;
        for (var e : NmsAttachments.installed(player).entries()) {
            // equals against a null exclude is false, so passing null excludes nothing.
            if (!e.spellId().equals(exclude)) {
                used += costs.costAt(e.spellId(), e.level());
            }
        }
        SpellTask task = NmsAttachments.task(player).get();
        // Installed costs 3 and 2 plus an in-flight INSTALL costing 4 give 9; excluding the
        // installing spell gives 5.
        if (task != null && task.kind() == SpellTask.Kind.INSTALL && !task.spellId().equals(exclude)) {
            used += costs.costAt(task.spellId(), task.level());
        }
        return used;
    }

    /** The player's installed-spell slot budget from the {@link NmsAttributes#SPELL_SLOTS} attribute. */
    static int slotBudget(ServerPlayer player) {
        // The attribute value is a double, and SlotCost.budget turns it into the integer budget.
        return SlotCost.budget(player.getAttributeValue(NmsAttributes.SPELL_SLOTS));
    }

    private static void refuseSlots(ServerPlayer player, int needed, int used) {
        // The free count shown never goes below zero: budget 4 and used 6 show 0.
        refuse(player, Component.translatable("message.nomorespellbooks.slots_full",
                needed, Math.max(0, slotBudget(player) - used)));
    }

    // -- teach session lock ----------------------------------------------------

    /** Whether {@code player} has the Codex locked by an active teach session. */
    static boolean codexLocked(ServerPlayer player) {
        SpellTask task = NmsAttachments.task(player).get();
        // The lock covers both TEACH and STUDY halves and holds only while the teachLocksCodex
        // gamerule is on.
        return task != null && task.isSession()
                && NmsGameRules.teachLocksCodex(player.level());
    }

    /**
     * The payload-handler gate: refuse, with no state change, while a teach
     * session has the Codex locked.
     *
     * @return whether the payload must be dropped
     */
    private static boolean refuseIfLocked(ServerPlayer player) {
        if (!codexLocked(player)) return false;
        refuse(player, Component.translatable("message.nomorespellbooks.teach_session_locked"));
        return true;
    }

    // -- messaging helpers --------------------------------------------------------

    private static void refuse(ServerPlayer player, Component reason) {
        player.displayClientMessage(reason, true); // action bar
    }

    /** A neutral informational toast (no chat spam) — teach progress notices. */
    private static void inform(ServerPlayer player, Component message) {
        // Uses the same action-bar channel as refuse; the two differ only in intent at the call
        // site.
        player.displayClientMessage(message, true);
    }

    /** The online partner named by the task record, or {@code null}. */
    @Nullable
    static ServerPlayer partner(ServerPlayer player, SpellTask task) {
        // A task with no partner UUID gives null, as do an offline partner and a missing server.
        UUID id = task.partner();
        if (id == null) return null;
        MinecraftServer server = player.getServer();
        return server == null ? null : server.getPlayerList().getPlayer(id);
    }

    private static String nameOf(ServerPlayer player) {
        // Uses the game profile's account name, not a formatted display name.
        return player.getGameProfile().getName();
    }

    private static Component spellName(ServerPlayer player, ResourceLocation id) {
        AbstractSpell spell = IronsSpellsBridge.spell(id);
        if (spell == null) return Component.literal(id.toString());
        // getDisplayName is wrapped so that any throwable falls back to the plain spell name
        // instead of breaking the handler or tick.
        try {
            return spell.getDisplayName(player);
        } catch (Throwable t) {
            return Component.literal(spell.getSpellName());
        }
    }

    /** A tick count as the player counts it: seconds, then m:ss (1:45, 12:00). */
    public static String formatTicks(int ticks) {
        // 2100 ticks is 105 s and shows "1:45"; 900 ticks shows "45s"; negative ticks show "0s";
        // integer division drops partial seconds, so 39 ticks shows "1s".
        int seconds = Math.max(0, ticks) / 20;
        return seconds < 60 ? seconds + "s"
                : String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Send the full NMS state to one player: learned spells, loadout, chosen
     * levels, presets and the running task.
     */
    public static void syncTo(ServerPlayer player) {
        syncTo(player, false);
    }

    /**
     * @param presetSwap whether this sync follows a successful preset swap
     */
    static void syncTo(ServerPlayer player, boolean presetSwap) {
        LearnedSpells learned = NmsAttachments.learned(player);
        InstalledSpells installed = NmsAttachments.installed(player);
        // Every sync sends all five packets, one per piece of state, so the client always receives
        // the complete state and never a partial change.
        PacketDistributor.sendToPlayer(player, new NmsPayloads.SyncLearned(learned.view()));
        // The presetSwap flag rides only on the installed-loadout packet.
        PacketDistributor.sendToPlayer(player, new NmsPayloads.SyncInstalled(installed.entries(), presetSwap));
        PacketDistributor.sendToPlayer(player, new NmsPayloads.SyncChosenLevels(NmsAttachments.chosen(player).view()));
        SpellPresets presets = NmsAttachments.presets(player);
        PacketDistributor.sendToPlayer(player, new NmsPayloads.SyncPresets(presets.list(), presets.active()));
        // An empty Optional tells the client that no task is running.
        PacketDistributor.sendToPlayer(player,
                new NmsPayloads.SyncTask(Optional.ofNullable(NmsAttachments.task(player).get())));
        VirtualSpellbookManager.sync(player);
    }
}
