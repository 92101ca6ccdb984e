// Stand-in for MineColonies' citizen inventory: a fixed number of slots, and four armour slots.
package com.minecolonies.api.inventory;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class InventoryCitizen {
    private static final int DEFAULT_SLOTS = 27;
    private final ItemStack[] slots;
    private final Map<EquipmentSlot, ItemStack> armour = new EnumMap<>(EquipmentSlot.class);

    /**
     * Both arguments are ignored here and the size is always 27, while MineColonies keeps the name
     * for the inventory.
     */
    public InventoryCitizen(String name, boolean citizen) {
        this(DEFAULT_SLOTS);
    }

    public InventoryCitizen(int size) {
        slots = new ItemStack[size];
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getSlots() {
        return slots.length;
    }

    public ItemStack getStackInSlot(int slot) {
        return slots[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    /** Full when no slot is empty. */
    public boolean isFull() {
        return Arrays.stream(slots).noneMatch(ItemStack::isEmpty);
    }

    public void forceArmorStackToSlot(EquipmentSlot slot, ItemStack stack) {
        armour.put(slot, stack);
    }
}
