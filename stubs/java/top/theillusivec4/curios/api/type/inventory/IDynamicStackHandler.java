// Stand-in for Curios' top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler: the stacks of one slot type.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.world.item.ItemStack;

public interface IDynamicStackHandler {
    int getSlots();

    /** The stack in the slot (EMPTY when none); throws for an index out of range. */
    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);
}
