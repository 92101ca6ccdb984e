// Stand-in for MineColonies' work module: the job its slots hire for.
package com.minecolonies.api.colony.buildings.modules;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.registry.JobEntry;

public class IAssignsJob extends AbstractAssignedCitizenModule {
    private final JobEntry jobEntry;

    public IAssignsJob(IBuilding building, JobEntry jobEntry, int slots) {
        super(building, slots);
        this.jobEntry = jobEntry;
    }

    public JobEntry getJobEntry() {
        return jobEntry;
    }

    @Override
    protected void seat(ICitizenData citizen, IBuilding building) {
        // Only the work building is set here; MineColonies also gives the citizen this module's
        // job.
        citizen.setWorkBuilding(building);
    }
}
