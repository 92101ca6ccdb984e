// Stand-in for MineColonies' citizen data: plain state of one citizen, with its handlers.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IAssignsJob;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenSkillHandler;
import com.minecolonies.api.entity.citizen.happiness.ExpirationBasedHappinessModifier;
import com.minecolonies.api.inventory.InventoryCitizen;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ICitizenData {
    private final int id;
    private final IColony colony;
    private final InventoryCitizen inventory;
    private final ICitizenSkillHandler skillHandler = new ICitizenSkillHandler();
    private final DiseaseHandler diseaseHandler = new DiseaseHandler();
    private final MournHandler mournHandler = new MournHandler();
    private final HappinessHandler happinessHandler = new HappinessHandler();
    private String name = "";
    private boolean female;
    private boolean paused;
    private double saturation = 20;
    private IBuilding workBuilding;
    private IBuilding homeBuilding;
    private AbstractEntityCitizen entity;

    public ICitizenData(int id, IColony colony, int inventorySlots) {
        this.id = id;
        this.colony = colony;
        this.inventory = new InventoryCitizen(inventorySlots);
    }

    public int getId() { return id; }
    public IColony getColony() { return colony; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isFemale() { return female; }
    public void setGender(boolean female) { this.female = female; }
    public boolean isPaused() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }
    public double getSaturation() { return saturation; }
    public void setSaturation(double saturation) { this.saturation = saturation; }
    /** The stand-in world holds neither children, sleep nor idling. */
    public boolean isChild() { return false; }
    public boolean isAsleep() { return false; }
    public boolean isIdleAtJob() { return false; }
    public IBuilding getWorkBuilding() { return workBuilding; }
    public void setWorkBuilding(IBuilding building) { workBuilding = building; }
    public IBuilding getHomeBuilding() { return homeBuilding; }
    public void setHomeBuilding(IBuilding building) { homeBuilding = building; }
    public Optional<AbstractEntityCitizen> getEntity() { return Optional.ofNullable(entity); }
    public void setEntity(AbstractEntityCitizen entity) { this.entity = entity; }
    public InventoryCitizen getInventory() { return inventory; }
    public ICitizenSkillHandler getCitizenSkillHandler() { return skillHandler; }
    public DiseaseHandler getCitizenDiseaseHandler() { return diseaseHandler; }
    public MournHandler getCitizenMournHandler() { return mournHandler; }
    public HappinessHandler getCitizenHappinessHandler() { return happinessHandler; }

    /** The job of the hut this citizen works in, null when unemployed. */
    public IJob<?> getJob() {
        IAssignsJob hut = workBuilding == null ? null : workBuilding.getModule(IAssignsJob.class);
        return hut == null ? null : new IJob<>(hut.getJobEntry());
    }

    public static class DiseaseHandler {
        private boolean sick;
        private boolean hurt;

        public void set(boolean sick, boolean hurt) { this.sick = sick; this.hurt = hurt; }
        public boolean isSick() { return sick; }
        public boolean isHurt() { return hurt; }
        public void cure() { set(false, false); }
    }

    public static class MournHandler {
        private String deceased;
        private boolean mourning;

        public void mourn(String deceased) { this.deceased = deceased; setMourning(true); }
        public void clearDeceasedCitizen() { deceased = null; }
        public void setMourning(boolean mourning) { this.mourning = mourning; }
    }

    /** Happiness is a base value plus each modifier's weight x value; one modifier per id. */
    public static class HappinessHandler {
        private static final double BASE = 5;
        private final Map<String, ExpirationBasedHappinessModifier> modifiers = new LinkedHashMap<>();

        public void addModifier(ExpirationBasedHappinessModifier modifier) {
            modifiers.put(modifier.getId(), modifier);
        }

        public double getHappiness(IColony colony, ICitizenData citizen) {
            // Here the colony and citizen are ignored, and a modifier never runs out, whereas
            // MineColonies' expiration-based modifiers stop counting once their time passes.
            return BASE + modifiers.values().stream().mapToDouble(ExpirationBasedHappinessModifier::getFactor).sum();
        }
    }
}
