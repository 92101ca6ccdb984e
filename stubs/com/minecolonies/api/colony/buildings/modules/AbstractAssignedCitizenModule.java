// Stand-in for the part MineColonies' work and living modules share: a number of slots, and the
// citizens assigned to them.
package com.minecolonies.api.colony.buildings.modules;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAssignedCitizenModule {
    private final IBuilding building;
    private final int max;
    private final List<ICitizenData> assigned = new ArrayList<>();

    protected AbstractAssignedCitizenModule(IBuilding building, int max) {
        this.building = building;
        this.max = max;
    }

    /** Points the citizen at this module's building, or at none. */
    protected abstract void seat(ICitizenData citizen, IBuilding building);

    public int getModuleMax() {
        return max;
    }

    public List<ICitizenData> getAssignedCitizen() {
        return List.copyOf(assigned);
    }

    public boolean isFull() {
        return assigned.size() >= max;
    }

    /** False when every slot is taken. */
    public boolean assignCitizen(ICitizenData citizen) {
        if (isFull()) return false;
        assigned.add(citizen);
        seat(citizen, building);
        return true;
    }

    public void removeCitizen(ICitizenData citizen) {
        if (assigned.remove(citizen)) seat(citizen, null);
    }
}
