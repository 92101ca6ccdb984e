// Stand-in for MineColonies' skill handler: skill levels (1 unless the world sets one). Its rule:
// every 100 xp gathered in a skill raises that skill one level; the rest carries over.
package com.minecolonies.api.entity.citizen.citizenhandlers;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.entity.citizen.Skill;

import java.util.EnumMap;
import java.util.Map;

public class ICitizenSkillHandler {
    private static final double XP_PER_LEVEL = 100;
    private final Map<Skill, Integer> levels = new EnumMap<>(Skill.class);
    private final Map<Skill, Double> xp = new EnumMap<>(Skill.class);

    public void setLevel(Skill skill, int level) {
        levels.put(skill, level);
    }

    public int getLevel(Skill skill) {
        return levels.getOrDefault(skill, 1);
    }

    public void addXpToSkill(Skill skill, double amount, ICitizenData data) {
        double gathered = xp.merge(skill, amount, Double::sum);
        int up = (int) (gathered / XP_PER_LEVEL);
        xp.put(skill, gathered - up * XP_PER_LEVEL);
        levels.put(skill, getLevel(skill) + up);
    }
}
