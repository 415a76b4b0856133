// Stand-in for Minecraft's net.minecraft.world.item.Item: a kind of item, identified by its id.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final ResourceLocation id;
    private final int maxStackSize;

    /**
     * The game's items get their id from the registry; here it is passed in, with the game's
     * default limit of 64.
     */
    public Item(ResourceLocation id) {
        this(id, 64);
    }

    public Item(ResourceLocation id, int maxStackSize) {
        this.id = id;
        this.maxStackSize = maxStackSize;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** "item.namespace.path". */
    public String getDescriptionId() {
        return id.toLanguageKey("item");
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
