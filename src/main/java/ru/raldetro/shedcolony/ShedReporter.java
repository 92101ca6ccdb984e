/*
 * Runs dashboard reporting from tick(), which must be called once per game tick: every 100th call
 * it picks the target colony and posts events through ShedNet. The member list goes out once until
 * resetSnapshot() clears the flag. Capacity is totalled per job path over all buildings, plus
 * beds, where "free" also counts seats held by non-viewers once a module is full, as recorded by
 * ShedOwnership. Per-colonist state is posted only for citizens ColonyOps.isProtectedViewer
 * accepts. The counter and flag are plain static fields shared by these calls.
 */
package ru.raldetro.shedcolony;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IAssignsJob;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.core.colony.buildings.modules.LivingBuildingModule;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Дашборд. Раз в ~5с шлёт события:
 *  • colony.snapshot  — список {id,name} колонистов (один раз, до сброса через resetSnapshot);
 *  • colony.capacity  — агрегат свободных мест по профессиям + свободные кровати;
 *  • colonist.state   — состояние каждого viewer-колониста.
 */
public final class ShedReporter {
    /**
     * Number of tick() calls between reports.
     */
    private static final int INTERVAL = 100; // 5 с при 20 tps
    private static int ticks = 0;
    private static boolean snapshotSent = false;

    private ShedReporter() {}

    /** Снапшот уйдёт заново на следующем отчёте. */
    public static void resetSnapshot() {
        snapshotSent = false;
    }

    public static void tick() {
        // Pre-increment means the 100th call gets through; the counter resets before the network
        // and colony checks, so a skipped report waits a full interval again.
        if (++ticks < INTERVAL) return;
        ticks = 0;
        if (!ShedNet.isRunning()) return;
        IColony colony = ColonyOps.targetColony();
        if (colony == null) return;

        if (!snapshotSent) {
            postSnapshot(colony);
            // Set only after postSnapshot returns; if it throws, the flag stays false and the
            // snapshot is tried on the next report.
            snapshotSent = true;
        }
        postCapacity(colony);
        reportColonistStates(colony); // дашборд-инфа по каждому viewer-у
    }

    private static void postSnapshot(IColony colony) {
        JsonArray arr = new JsonArray();
        // Lists every citizen, viewer or not.
        for (ICitizenData c : colony.getCitizenManager().getCitizens()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.getId());
            o.addProperty("name", c.getName());
            arr.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("colonists", arr);
        ShedNet.postEvent("colony.snapshot", data);
    }

    private static void postCapacity(IColony colony) {
        // path профессии → [свободных мест, всего мест]
        Map<String, int[]> jobs = new LinkedHashMap<>();
        int freeBeds = 0, totalBeds = 0;

        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            // Buildings that cannot take citizens add nothing to jobs or beds.
            if (!b.canAssignCitizens()) continue;
            for (IAssignsJob m : b.getModules(IAssignsJob.class)) {
                JobEntry je = m.getJobEntry();
                if (je == null) continue;
                ResourceLocation rl = IMinecoloniesAPI.getInstance()
                        .getJobRegistry().getKey(je);
                if (rl == null) continue;
                int max = m.getModuleMax();
                // Modules of the same job path share one entry; a module with max 1 and an empty
                // seat, plus another with max 1 held by a non-viewer, give free 2, total 2.
                int[] agg = jobs.computeIfAbsent(rl.getPath(), k -> new int[2]);
                // «свободное» место — пустой слот или, если их нет, слот, занятый не-viewer-ом
                agg[0] += takeableSlots(m, colony);
                agg[1] += max;
            }
            // Beds are totalled apart from jobs, by the same takeable rule.
            LivingBuildingModule lm = b.getModule(LivingBuildingModule.class);
            if (lm != null) {
                freeBeds += takeableBeds(lm, colony);
                totalBeds += lm.getModuleMax();
            }
        }

        JsonArray jobsArr = new JsonArray();
        for (Map.Entry<String, int[]> e : jobs.entrySet()) {
            JsonObject j = new JsonObject();
            j.addProperty("job", e.getKey());
            j.addProperty("free", e.getValue()[0]);
            j.addProperty("total", e.getValue()[1]);
            jobsArr.add(j);
        }

        JsonObject data = new JsonObject();
        data.add("jobs", jobsArr);
        data.addProperty("free_beds", freeBeds);
        data.addProperty("total_beds", totalBeds);
        ShedNet.postEvent("colony.capacity", data);
    }

    /**
     * По каждому viewer-колонисту — здоровье, нужды, профессия, навыки и открытые запросы.
     * Всё read-only, каждый колонист в своём try: здоровье берётся с живой сущности
     * (нет сущности → 0 / 20), happiness — значение MineColonies, флаги — геттеры состояния.
     */
    private static void reportColonistStates(IColony colony) {
        for (ICitizenData c : colony.getCitizenManager().getCitizens()) {
            if (!ColonyOps.isProtectedViewer(colony, c)) continue;
            try {
                JsonObject d = new JsonObject();
                // The id goes out as a string here but as a number in the snapshot.
                d.addProperty("citizen_id", String.valueOf(c.getId()));
                d.addProperty("name", c.getName());
                // HP с живой сущности; если её нет — 0 и 20.
                d.addProperty("hp", c.getEntity().map(e -> (double) e.getHealth()).orElse(0.0));
                d.addProperty("max_hp", c.getEntity().map(e -> (double) e.getMaxHealth()).orElse(20.0));
                d.addProperty("saturation", c.getSaturation());
                d.addProperty("happiness", c.getCitizenHappinessHandler().getHappiness(colony, c));
                d.addProperty("female", c.isFemale());
                d.addProperty("child", c.isChild());
                d.addProperty("asleep", c.isAsleep());
                d.addProperty("paused", c.isPaused());
                d.addProperty("idle", c.isIdleAtJob());
                d.addProperty("sick", c.getCitizenDiseaseHandler().isSick());
                d.addProperty("hurt", c.getCitizenDiseaseHandler().isHurt());
                d.addProperty("has_home", c.getHomeBuilding() != null);
                // Профессия — путь в реестре.
                String jobKey = null;
                // The work building serves both the job key and the request list below.
                IBuilding wb = c.getWorkBuilding();
                if (wb != null) {
                    // Only the module getModule returns is used; with no module, entry or registry
                    // key, the "job" field is left out.
                    IAssignsJob jm = wb.getModule(IAssignsJob.class);
                    if (jm != null && jm.getJobEntry() != null) {
                        ResourceLocation rl = IMinecoloniesAPI.getInstance()
                                .getJobRegistry().getKey(jm.getJobEntry());
                        if (rl != null) jobKey = rl.getPath();
                    }
                }
                if (jobKey != null) d.addProperty("job", jobKey);
                // Навыки шлются всегда, даже без работы.
                JsonObject skills = new JsonObject();
                for (Skill s : Skill.values()) {
                    skills.addProperty(s.name(), c.getCitizenSkillHandler().getLevel(s));
                }
                d.add("skills", skills);
                // Открытые запросы колониста в воркбилдинге, с человеческим текстом.
                JsonArray reqs = new JsonArray();
                if (wb != null) {
                    int cap = 5; // не больше 5 запросов
                    for (IRequest<?> r : wb.getOpenRequests(c.getId())) {
                        // Post-decrement lets cap values 5 to 1 through and breaks on the sixth
                        // request, so at most five are sent.
                        if (cap-- <= 0) break;
                        JsonObject rq = new JsonObject();
                        rq.addProperty("id", r.getId().toString());
                        rq.addProperty("text", r.getShortDisplayString().getString());
                        // A request counts as deliverable when it has any display stacks.
                        rq.addProperty("deliverable", !r.getDisplayStacks().isEmpty()); // есть отображаемые предметы
                        reqs.add(rq);
                    }
                }
                d.add("requests", reqs);
                ShedNet.postEvent("colonist.state", d);
            } catch (Exception ignored) {
                // сбой одного колониста не роняет цикл
            }
        }
    }

    /** Слотов, куда можно поставить колониста: пустые, а если их нет — занятые НЕ-viewer-ом. */
    private static int takeableSlots(IAssignsJob m, IColony colony) {
        // While the module is not full, only empty seats count: max 3 with 1 assigned gives 2, and
        // the clamp stops a negative result.
        if (!m.isFull()) {
            return Math.max(0, m.getModuleMax() - m.getAssignedCitizen().size());
        }
        // Once full, each occupant not marked as a viewer counts as one seat; two occupants, one a
        // viewer, gives 1.
        int evictable = 0;
        for (ICitizenData occ : m.getAssignedCitizen()) {
            // Checks the ownership record directly rather than ColonyOps.isProtectedViewer.
            if (!ShedOwnership.isViewer(colony.getID(), occ.getId())) evictable++;
        }
        return evictable;
    }

    /**
     * Same rule as takeableSlots, applied to a living module's beds.
     */
    private static int takeableBeds(LivingBuildingModule lm, IColony colony) {
        if (!lm.isFull()) {
            return Math.max(0, lm.getModuleMax() - lm.getAssignedCitizen().size());
        }
        int evictable = 0;
        for (ICitizenData occ : lm.getAssignedCitizen()) {
            if (!ShedOwnership.isViewer(colony.getID(), occ.getId())) evictable++;
        }
        return evictable;
    }

}
