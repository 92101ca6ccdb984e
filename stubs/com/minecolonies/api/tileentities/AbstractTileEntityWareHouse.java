// Stand-in for MineColonies' warehouse block entity: a number of storage slots.
package com.minecolonies.api.tileentities;

import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.api.util.InventoryUtils;

public class AbstractTileEntityWareHouse {
    private final InventoryCitizen storage;

    public AbstractTileEntityWareHouse(int slots) {
        storage = new InventoryCitizen(slots);
    }

    /** Moves what fits from {@code inventory} into storage; what doesn't stays behind. */
    public void dumpInventoryIntoWareHouse(InventoryCitizen inventory) {
        for (int i = 0; i < inventory.getSlots(); i++)
            inventory.setStackInSlot(i, InventoryUtils.addItemStackToItemHandlerWithResult(storage, inventory.getStackInSlot(i)));
    }
}
