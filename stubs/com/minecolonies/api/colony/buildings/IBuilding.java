// Stand-in for MineColonies' building: built or not, its modules, and the open requests of the
// citizens it serves.
package com.minecolonies.api.colony.buildings;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.requestsystem.request.IRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

public class IBuilding {
    private final boolean built;
    private final List<Object> modules = new ArrayList<>();
    private final Map<Integer, List<IRequest<?>>> openRequests = new HashMap<>();

    public IBuilding(boolean built) {
        this.built = built;
    }

    /** Citizens can be assigned once the building is built. */
    public boolean canAssignCitizens() {
        return built;
    }

    public void addModule(Object module) {
        modules.add(module);
    }

    public <T> List<T> getModules(Class<T> type) {
        return modules.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public <T> T getModule(Class<T> type) {
        List<T> found = getModules(type);
        return found.isEmpty() ? null : found.get(0);
    }

    public void addRequest(int citizenId, IRequest<?> request) {
        openRequests.computeIfAbsent(citizenId, k -> new ArrayList<>()).add(request);
    }

    public Collection<IRequest<?>> getOpenRequests(int citizenId) {
        return List.copyOf(openRequests.getOrDefault(citizenId, List.of()));
    }

    /** Closes the citizen's first open request for the stack's item; false when there is none. */
    public boolean overruleNextOpenRequestOfCitizenWithStack(ICitizenData citizen, ItemStack stack) {
        for (Iterator<IRequest<?>> it = openRequests.getOrDefault(citizen.getId(), new ArrayList<>()).iterator(); it.hasNext(); ) {
            if (it.next().getDisplayStacks().get(0).getItem() == stack.getItem()) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}
