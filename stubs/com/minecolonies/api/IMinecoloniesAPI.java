// Stand-in for MineColonies' API entry point: only the job registry, which names a job entry by its id.
package com.minecolonies.api;

import com.minecolonies.api.colony.jobs.registry.JobEntry;

import net.minecraft.resources.ResourceLocation;

public final class IMinecoloniesAPI {
    private static final IMinecoloniesAPI INSTANCE = new IMinecoloniesAPI();
    private final JobRegistry jobRegistry = new JobRegistry();

    public static IMinecoloniesAPI getInstance() {
        return INSTANCE;
    }

    public JobRegistry getJobRegistry() {
        return jobRegistry;
    }

    public static final class JobRegistry {
        public ResourceLocation getKey(JobEntry entry) {
            return entry == null ? null : entry.getId();
        }
    }
}
