// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.item.SpellBook: a spellbook item (spells live in its stack's container).
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SpellBook extends Item {
    private final int maxSpellSlots;

    public SpellBook(ResourceLocation id, int maxSpellSlots) {
        super(id);
        this.maxSpellSlots = maxSpellSlots;
    }

    public int getMaxSpellSlots() {
        return maxSpellSlots;
    }

    /** A new book stack with an empty container of this book's size. */
    public ItemStack createBook() {
        ItemStack stack = new ItemStack(this);
        ISpellContainer.set(stack, ISpellContainer.create(maxSpellSlots, true, true));
        return stack;
    }
}
