// Stand-in for MineColonies' quest manager: the quests the server has loaded, and those a colony
// has unlocked.
package com.minecolonies.api.quests;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class IQuestManager {
    public static final Map<ResourceLocation, Object> GLOBAL_SERVER_QUESTS = new LinkedHashMap<>();

    private final Set<ResourceLocation> unlocked = new LinkedHashSet<>();

    public void unlockQuest(ResourceLocation quest) {
        unlocked.add(quest);
    }
}
