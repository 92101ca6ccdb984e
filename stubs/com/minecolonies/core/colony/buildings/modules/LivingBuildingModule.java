// Stand-in for MineColonies' living module: a house's beds.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.AbstractAssignedCitizenModule;

public class LivingBuildingModule extends AbstractAssignedCitizenModule {
    public LivingBuildingModule(IBuilding building, int beds) {
        super(building, beds);
    }

    @Override
    protected void seat(ICitizenData citizen, IBuilding building) {
        citizen.setHomeBuilding(building);
    }
}
