// Stand-in for NeoForge's net.neoforged.neoforge.items.ItemHandlerHelper: gives a stack to a player,
// dropping what does not fit at the player's feet.
package net.neoforged.neoforge.items;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {}

    public static void giveItemToPlayer(Player player, ItemStack stack) {
        giveItemToPlayer(player, stack, -1);
    }

    /** Tries the preferred slot (if empty) first, then the inventory; the rest is dropped (server side). */
    public static void giveItemToPlayer(Player player, ItemStack stack, int preferredSlot) {
        if (stack.isEmpty()) {
            return;
        }
        Inventory inv = player.getInventory();
        ItemStack remainder = stack.copy();
        if (preferredSlot >= 0 && preferredSlot < inv.getContainerSize() && inv.getItem(preferredSlot).isEmpty()) {
            inv.setItem(preferredSlot, remainder);
            return;
        }
        inv.add(remainder);
        if (!remainder.isEmpty() && !player.level().isClientSide()) {
            player.drop(remainder, false);
        }
    }
}
