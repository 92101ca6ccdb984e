// Stand-in for MineColonies' colony manager: the colonies of the stand-in world.
package com.minecolonies.api.colony;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class IColonyManager {
    private static final IColonyManager INSTANCE = new IColonyManager();
    private final List<IColony> colonies = new ArrayList<>();

    public static IColonyManager getInstance() {
        return INSTANCE;
    }

    public List<IColony> getAllColonies() {
        return colonies;
    }

    /** The colony whose centre lies within its radius of {@code pos}, else null. */
    public IColony getColonyByPosFromWorld(Level level, BlockPos pos) {
        for (IColony colony : colonies) if (colony.isCoordInColony(pos)) return colony;
        return null;
    }
}
