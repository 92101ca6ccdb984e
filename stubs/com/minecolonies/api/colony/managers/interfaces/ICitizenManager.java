// Stand-in for MineColonies' citizen manager: the colony's citizens, their cap, and spawning.
package com.minecolonies.api.colony.managers.interfaces;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.entity.citizen.happiness.ExpirationBasedHappinessModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class ICitizenManager {
    private static final int INVENTORY_SLOTS = 27;
    private final IColony colony;
    private final int maxCitizens;
    private final List<ICitizenData> citizens = new ArrayList<>();

    public ICitizenManager(IColony colony, int maxCitizens) {
        this.colony = colony;
        this.maxCitizens = maxCitizens;
    }

    public List<ICitizenData> getCitizens() {
        return Collections.unmodifiableList(citizens);
    }

    public int getCurrentCitizenCount() {
        return citizens.size();
    }

    public int getMaxCitizens() {
        return maxCitizens;
    }

    public ICitizenData register(ICitizenData citizen) {
        citizens.add(citizen);
        return citizen;
    }

    /** A new citizen with the next free id, registered with the colony. */
    public ICitizenData createAndRegisterCivilianData() {
        int next = citizens.stream().mapToInt(ICitizenData::getId).max().orElse(0) + 1;
        return register(new ICitizenData(next, colony, INVENTORY_SLOTS));
    }

    /** Gives the citizen a loaded entity at the first position. */
    public ICitizenData spawnOrCreateCivilian(ICitizenData data, ServerLevel level, List<BlockPos> positions, boolean force) {
        // Ignores the level and force and only attaches a new entity at positions.get(0), so an
        // empty list throws; MineColonies spawns an actual entity in the world.
        data.setEntity(new AbstractEntityCitizen(positions.get(0)));
        return data;
    }

    public void injectModifier(ExpirationBasedHappinessModifier modifier) {
        for (ICitizenData citizen : citizens) citizen.getCitizenHappinessHandler().addModifier(modifier);
    }
}
