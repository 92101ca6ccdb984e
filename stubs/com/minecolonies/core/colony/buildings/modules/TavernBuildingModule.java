// Stand-in for MineColonies' tavern module: takes visitors until its slots are full.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.IVisitorData;

import java.util.ArrayList;
import java.util.List;

public class TavernBuildingModule {
    private final int slots;
    private final List<IVisitorData> visitors = new ArrayList<>();

    public TavernBuildingModule(int slots) {
        this.slots = slots;
    }

    /** A new visitor, or null when the tavern is full. */
    public IVisitorData spawnVisitor() {
        if (visitors.size() >= slots) return null;
        IVisitorData visitor = new IVisitorData();
        visitors.add(visitor);
        return visitor;
    }
}
