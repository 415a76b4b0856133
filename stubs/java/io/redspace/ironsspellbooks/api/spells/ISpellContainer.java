// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.api.spells.ISpellContainer: the spells an item stack holds.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/** Immutable view of a stack's spell slots; stored on the stack as the SPELL_CONTAINER data component. */
public interface ISpellContainer {
    ISpellContainer EMPTY = new SpellContainer(0, false, false);

    int getMaxSpellCount();

    int getActiveSpellCount();

    boolean isEmpty();

    /** All slots in index order; an empty slot is null. */
    SpellSlot[] getAllSpells();

    /** The filled slots, in index order. */
    List<SpellSlot> getActiveSpells();

    /** Spell at a slot index, or null when the slot is empty or out of range. */
    @Nullable
    SpellData getSpellAtIndex(int index);

    /** Slot index holding the spell, or -1. */
    int getIndexForSpell(AbstractSpell spell);

    boolean spellWheel();

    boolean mustEquip();

    ISpellContainerMutable mutableCopy();

    static ISpellContainer create(int maxSpells, boolean spellWheel, boolean mustEquip) {
        return new SpellContainer(maxSpells, spellWheel, mustEquip);
    }

    /** Puts a one-slot container holding the spell on the (scroll) stack and returns it. */
    static ISpellContainer createScrollContainer(AbstractSpell spell, int level, ItemStack stack) {
        ISpellContainerMutable c = create(1, false, false).mutableCopy();
        c.addSpellAtIndex(spell, level, 0, true);
        ISpellContainer result = c.toImmutable();
        set(stack, result);
        return result;
    }

    static boolean isSpellContainer(@Nullable ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.has(ComponentRegistry.SPELL_CONTAINER);
    }

    /** The stack's container, or {@link #EMPTY} when it has none. */
    static ISpellContainer get(ItemStack stack) {
        ISpellContainer c = stack.isEmpty() ? null : stack.get(ComponentRegistry.SPELL_CONTAINER);
        return c == null ? EMPTY : c;
    }

    static void set(ItemStack stack, ISpellContainer container) {
        stack.set(ComponentRegistry.SPELL_CONTAINER, container instanceof ISpellContainerMutable m ? m.toImmutable() : container);
    }
}
