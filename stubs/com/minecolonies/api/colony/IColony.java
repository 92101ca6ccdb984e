// Stand-in for MineColonies' colony: its id, name, centre and radius, and its managers.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;
import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;
import com.minecolonies.api.quests.IQuestManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class IColony {
    private final int id;
    private final String name;
    private final BlockPos center;
    private final int radius;
    private final ICitizenManager citizenManager;
    private final BuildingManager buildingManager;
    private final RaiderManager raiderManager;
    private final IQuestManager questManager = new IQuestManager();

    public IColony(int id, String name, BlockPos center, int radius, int maxCitizens, boolean townHall, boolean raided) {
        this.id = id;
        this.name = name;
        this.center = center;
        this.radius = radius;
        this.citizenManager = new ICitizenManager(this, maxCitizens);
        this.buildingManager = new BuildingManager(townHall);
        this.raiderManager = new RaiderManager(raided);
    }

    public int getID() { return id; }
    public String getName() { return name; }
    public BlockPos getCenter() { return center; }
    public ICitizenManager getCitizenManager() { return citizenManager; }
    public BuildingManager getServerBuildingManager() { return buildingManager; }
    public RaiderManager getRaiderManager() { return raiderManager; }
    public IQuestManager getQuestManager() { return questManager; }

    /** Whether {@code pos} lies within the radius of the centre (horizontally). */
    public boolean isCoordInColony(BlockPos pos) {
        // Unlike MineColonies, where a colony covers the chunks it has claimed, this stub tests a
        // horizontal circle: with radius 5, an offset of (3, 4) is inside (9 + 16 = 25) and (4, 4)
        // is not.
        long dx = pos.getX() - center.getX(), dz = pos.getZ() - center.getZ();
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    public static class BuildingManager {
        private final boolean townHall;
        private final Map<BlockPos, IBuilding> buildings = new LinkedHashMap<>();

        BuildingManager(boolean townHall) { this.townHall = townHall; }

        public boolean hasTownHall() { return townHall; }
        public Map<BlockPos, IBuilding> getBuildings() { return buildings; }

        public List<IWareHouse> getWareHouses() {
            return buildings.values().stream().filter(IWareHouse.class::isInstance).map(IWareHouse.class::cast).toList();
        }
    }

    public static class RaiderManager {
        private final boolean raided;
        private boolean spiesEnabled;

        RaiderManager(boolean raided) { this.raided = raided; }

        /**
         * Set once at construction here, whereas MineColonies reports the raids actually under
         * way.
         */
        public boolean isRaided() { return raided; }
        public void setSpiesEnabled(boolean enabled) { spiesEnabled = enabled; }
    }
}
