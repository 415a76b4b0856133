/*
 * Builds a spellbook stack from the player's installed spells through the bridge, tags it with a
 * custom-data flag and puts it in slot 0 of a Curios slot, which is left empty when nothing is
 * installed. The flag links the writer to the guards: each guard tests stacks with isVirtual, so
 * only tagged stacks are removed and ordinary items pass through. The guards run from the player
 * tick, death, drops and toss handlers. On death the Curios slot is emptied before the inventory
 * sweep.
 */
package com.obretia.nomorespellbooks.curio;

import com.obretia.nomorespellbooks.NoMoreSpellbooks;
import com.obretia.nomorespellbooks.bridge.IronsSpellsBridge;

import io.redspace.ironsspellbooks.api.spells.SpellData;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Keeps a virtual spellbook, built from the player's installed spells, in
 * slot 0 of the {@link #SLOT} Curios slot.
 *
 * Any stack tagged with {@link #MARK} that shows up in the player inventory,
 * on the cursor, in death drops or as a tossed item is voided.
 */
public final class VirtualSpellbookManager {

    /**
     * Id of the Curios slot type; when the player's Curios inventory has no handler under this id,
     * sync logs a warning and equips nothing.
     */
    public static final String SLOT = "spell_codex";

    /** Custom data marker on virtual spellbook stacks. */
    private static final String MARK = "nms_virtual_book";

    private VirtualSpellbookManager() {}

    // ─────────────────────────────────────────────────────────────────────
    // Mark / detect
    // ─────────────────────────────────────────────────────────────────────

    public static void markVirtual(ItemStack stack) {
        // Empty stacks are left untouched. The update merges the flag into any custom data the
        // stack already has instead of replacing it.
        if (stack.isEmpty()) return;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(MARK, true));
    }

    public static boolean isVirtual(ItemStack stack) {
        if (stack.isEmpty()) return false;
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        // A missing key reads as false, so a stack with other custom data but no flag is not
        // treated as virtual.
        return d != null && d.copyTag().getBoolean(MARK);
    }

    // ─────────────────────────────────────────────────────────────────────
    // Sync — rebuild the virtual spellbook and put it into our Curios slot
    // (empty when no spells are installed)
    // ─────────────────────────────────────────────────────────────────────

    public static void sync(ServerPlayer player) {
        // Any failure from the bridge or from Curios, errors included, is caught and logged with
        // the player's name, so nothing propagates to the caller.
        try {
            List<SpellData> installed = IronsSpellsBridge.installedSpellData(player);

            // With no installed spells the book is EMPTY, and writing it into slot 0 below clears
            // any book equipped earlier.
            ItemStack book = installed.isEmpty()
                    ? ItemStack.EMPTY
                    : IronsSpellsBridge.buildVirtualSpellbook(installed);
            // The book is marked before it is placed, so the guards can recognize it if it ever
            // leaves the slot.
            if (!book.isEmpty()) markVirtual(book);

            CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
                var stacks = handler.getStacksHandler(SLOT);
                NoMoreSpellbooks.LOG.info(
                        "VirtualSpellbook sync: player={} installedCount={} ids={} handlerFound={}",
                        player.getGameProfile().getName(),
                        installed.size(),
                        installed.stream()
                                .map(d -> d.getSpell().getSpellResource() + "@" + d.getLevel())
                                .toList(),
                        stacks.isPresent());
                if (stacks.isEmpty()) {
                    NoMoreSpellbooks.LOG.warn(
                            "Curios slot '{}' is not present for {} - virtual spellbook "
                                    + "not equipped. Is the slot datapack loaded?",
                            SLOT, player.getGameProfile().getName());
                    return;
                }
                IDynamicStackHandler h = stacks.get().getStacks();
                // A slot type with zero slots has no index 0, so it is skipped without a log.
                if (h.getSlots() < 1) return;
                // Overwrites whatever is in slot 0, whether it is an earlier virtual book or not.
                h.setStackInSlot(0, book);
            });
        } catch (Throwable t) {
            NoMoreSpellbooks.LOG.error("Failed to sync virtual spellbook for {}: {}",
                    player.getGameProfile().getName(), t.toString());
        }
    }

    /** Empties slot 0 of our Curios slot, ignoring any failure. */
    public static void clearSlot(ServerPlayer player) {
        try {
            CuriosApi.getCuriosInventory(player).ifPresent(handler ->
                    handler.getStacksHandler(SLOT).ifPresent(h -> {
                        // Same bounds check as in sync; any exception from the lookup or the write
                        // is swallowed.
                        if (h.getStacks().getSlots() >= 1) h.getStacks().setStackInSlot(0, ItemStack.EMPTY);
                    })
            );
        } catch (Throwable ignored) {}
    }

    // ─────────────────────────────────────────────────────────────────────
    // Guards — nothing marked with MARK is allowed outside our slot
    // ─────────────────────────────────────────────────────────────────────

    public static void cleanupStray(Player player) {
        Inventory inv = player.getInventory();
        // Covers every index of the player's inventory container, not only the hotbar.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (isVirtual(inv.getItem(i))) inv.setItem(i, ItemStack.EMPTY);
        }
        AbstractContainerMenu menu = player.containerMenu;
        // Dragging the book out of the Curios slot puts it on the cursor of the open menu, so that
        // stack is cleared as well.
        if (menu != null && isVirtual(menu.getCarried())) {
            menu.setCarried(ItemStack.EMPTY);
        }
    }

    public static void onPlayerTick(PlayerTickEvent.Post e) {
        // Sweeps every tick, but only for server-side players; client-side players are ignored.
        if (e.getEntity() instanceof ServerPlayer sp) cleanupStray(sp);
    }

    public static void onLivingDeath(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            // Emptying the Curios slot first means no book is left in it to drop; the sweep then
            // removes any copies already in the inventory or on the cursor.
            clearSlot(sp);
            cleanupStray(sp);
        }
    }

    public static void onLivingDrops(LivingDropsEvent e) {
        // Matching item entities are taken out of the drop list so they never spawn, and all other
        // drops stay.
        e.getDrops().removeIf(item -> isVirtual(item.getItem()));
    }

    public static void onItemToss(ItemTossEvent e) {
        // The tossed entity is kept but left holding an empty stack, so the book does not appear
        // in the world.
        if (isVirtual(e.getEntity().getItem())) {
            e.getEntity().setItem(ItemStack.EMPTY);
        }
    }
}
