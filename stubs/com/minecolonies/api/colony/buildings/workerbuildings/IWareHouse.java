// Stand-in for MineColonies' warehouse building and its storage.
package com.minecolonies.api.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;

public class IWareHouse extends IBuilding {
    private final AbstractTileEntityWareHouse tileEntity;

    public IWareHouse(boolean built, AbstractTileEntityWareHouse tileEntity) {
        super(built);
        this.tileEntity = tileEntity;
    }

    public AbstractTileEntityWareHouse getTileEntity() {
        return tileEntity;
    }
}
