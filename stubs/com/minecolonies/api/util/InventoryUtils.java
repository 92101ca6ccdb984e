// Stand-in for MineColonies' inventory helpers.
package com.minecolonies.api.util;

import com.minecolonies.api.inventory.InventoryCitizen;

import net.minecraft.world.item.ItemStack;

public final class InventoryUtils {
    private InventoryUtils() {}

    /**
     * Tops up stacks of the same item to 64, then fills empty slots; returns what did not fit
     * ({@link ItemStack#EMPTY} when all did).
     */
    public static ItemStack addItemStackToItemHandlerWithResult(InventoryCitizen inventory, ItemStack stack) {
        ItemStack rest = stack.copy();
        for (boolean topUp : new boolean[] { true, false }) {
            for (int i = 0; i < inventory.getSlots() && !rest.isEmpty(); i++) {
                ItemStack in = inventory.getStackInSlot(i);
                if (topUp ? in.isEmpty() || in.getItem() != rest.getItem() : !in.isEmpty()) continue;
                int moved = Math.min(ItemStack.MAX_STACK_SIZE - (topUp ? in.getCount() : 0), rest.getCount());
                if (moved <= 0) continue;
                inventory.setStackInSlot(i, new ItemStack(rest.getItem(), (topUp ? in.getCount() : 0) + moved));
                rest.setCount(rest.getCount() - moved);
            }
        }
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    public static boolean addItemStackToItemHandler(InventoryCitizen inventory, ItemStack stack) {
        return addItemStackToItemHandlerWithResult(inventory, stack).isEmpty();
    }
}
