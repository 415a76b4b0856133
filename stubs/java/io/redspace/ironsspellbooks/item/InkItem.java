// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.item.InkItem: an ink of one rarity.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class InkItem extends Item {
    private final SpellRarity rarity;

    public InkItem(ResourceLocation id, SpellRarity rarity) {
        super(id);
        this.rarity = rarity;
    }

    public SpellRarity getRarity() {
        return rarity;
    }

    /** The registered ink of that rarity, or null. */
    @Nullable
    public static InkItem getInkForRarity(SpellRarity rarity) {
        for (Item item : ItemRegistry.getItems()) {
            if (item instanceof InkItem ink && ink.rarity == rarity) {
                return ink;
            }
        }
        return null;
    }
}
