// Stand-in for MineColonies' job registry entry: a job id such as minecolonies:knight.
package com.minecolonies.api.colony.jobs.registry;

import net.minecraft.resources.ResourceLocation;

public class JobEntry {
    private final ResourceLocation id;

    public JobEntry(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }
}
