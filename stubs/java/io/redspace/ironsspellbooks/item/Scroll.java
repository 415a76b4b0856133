// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.item.Scroll: the one-spell scroll item.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Scroll extends Item {
    public Scroll(ResourceLocation id) {
        super(id);
    }

    /** A new scroll stack holding the spell at the level. */
    public ItemStack createScroll(AbstractSpell spell, int level) {
        ItemStack stack = new ItemStack(this);
        ISpellContainer.createScrollContainer(spell, level, stack);
        return stack;
    }
}
