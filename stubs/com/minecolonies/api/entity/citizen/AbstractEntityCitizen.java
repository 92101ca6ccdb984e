// Stand-in for MineColonies' citizen entity (present while the citizen is loaded): its custom name,
// health and position.
package com.minecolonies.api.entity.citizen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class AbstractEntityCitizen {
    private Component customName;
    private boolean customNameVisible;
    private float health = 20;
    private double x, y, z;

    public AbstractEntityCitizen(BlockPos pos) {
        teleportTo(pos.getX(), pos.getY(), pos.getZ());
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return 20;
    }

    public void setHealth(float health) {
        // Caps at the maximum only, so a negative value stays negative; Minecraft clamps health to
        // the range 0 to max.
        this.health = Math.min(health, getMaxHealth());
    }

    public void teleportTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
