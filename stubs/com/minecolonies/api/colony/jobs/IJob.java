// Stand-in for MineColonies' job: the job of the hut a citizen works in.
package com.minecolonies.api.colony.jobs;

import com.minecolonies.api.colony.jobs.registry.JobEntry;

public class IJob<T> {
    private final JobEntry entry;

    public IJob(JobEntry entry) {
        this.entry = entry;
    }

    public JobEntry getJobRegistryEntry() {
        return entry;
    }
}
