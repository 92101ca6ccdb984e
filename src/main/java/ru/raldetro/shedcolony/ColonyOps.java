package ru.raldetro.shedcolony;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.IVisitorData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IAssignsJob;
import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.entity.citizen.happiness.ExpirationBasedHappinessModifier;
import com.minecolonies.api.entity.citizen.happiness.StaticHappinessSupplier;
import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.api.quests.IQuestManager;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.core.colony.buildings.modules.LivingBuildingModule;
import com.minecolonies.core.colony.buildings.modules.TavernBuildingModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The colonist/colony actions, each reporting its outcome as a {@link Result}.
 *
 * targetColony() picks the first colony that has a town hall.
 */
public final class ColonyOps {
    /** Tag prefixed on every viewer-spawned colonist's name (the "this is a separate NPC" signal). */
    public static final String VIEWER_TAG = "[MCLink] ";

    /**
     * Static methods only; never instantiated.
     */
    private ColonyOps() {}

    /** Uniform outcome for a colony action. */
    public record Result(boolean ok, String message) {
        static Result ok(String m) { return new Result(true, m); }
        static Result fail(String m) { return new Result(false, m); }
    }

    // -- lookups ---------------------------------------------------------

    /** The server's first colony that has a town hall. */
    public static IColony targetColony() {
        // The first colony with a town hall in getAllColonies order is returned; null when there
        // is none, so callers must check.
        for (IColony c : IColonyManager.getInstance().getAllColonies()) {
            if (c.getServerBuildingManager().hasTownHall()) return c;
        }
        return null;
    }

    /** A colonist by numeric id, or null. */
    public static ICitizenData findById(IColony colony, int citizenId) {
        for (ICitizenData c : colony.getCitizenManager().getCitizens()) {
            // Linear scan over all citizens; returns null when no id matches.
            if (c.getId() == citizenId) return c;
        }
        return null;
    }

    /** "knight" or a full id → a job ResourceLocation (defaults to minecolonies: namespace). */
    public static ResourceLocation parseJob(String jobKey) {
        // "knight" becomes minecolonies:knight, and an id containing ':' is used unchanged.
        // ResourceLocation.parse throws on characters it does not allow.
        return jobKey.contains(":") ? ResourceLocation.parse(jobKey)
                : ResourceLocation.parse("minecolonies:" + jobKey);
    }

    /** "STRENGTH" → Skill.Strength (case-insensitive); IllegalArgumentException if unknown. */
    public static Skill parseSkill(String s) {
        // "STRENGTH" or "strength" becomes "Strength". An empty string throws
        // StringIndexOutOfBoundsException from substring before valueOf runs.
        return Skill.valueOf(s.substring(0, 1).toUpperCase(Locale.ROOT)
                + s.substring(1).toLowerCase(Locale.ROOT));
    }

    // -- viewer-colonist protection --------------------------------------

    /** The standard "[MCLink] " customName tag. */
    private static String tagged(String name) {
        // Idempotent: null gives just the tag, " Bob " gives "[MCLink] Bob", and "[MCLink] Bob"
        // stays "[MCLink] Bob" rather than getting the tag twice.
        String base = (name == null) ? "" : name.trim();
        if (base.startsWith(VIEWER_TAG)) base = base.substring(VIEWER_TAG.length()).trim();
        return VIEWER_TAG + base;
    }

    /**
     * A colonist is PROTECTED if it is registered as a viewer colonist OR its name already starts
     * with the viewer tag. The eviction paths in assignJob/assignHome skip such a colonist.
     */
    public static boolean isProtectedViewer(IColony colony, ICitizenData occ) {
        // The registry check comes first; the name check also protects any colonist whose name was
        // given the tag by rename or setNameExact, registered or not.
        if (ShedOwnership.isViewer(colony.getID(), occ.getId())) return true;
        String n = occ.getName();
        return n != null && n.startsWith(VIEWER_TAG);
    }

    /**
     * Tag every registered viewer colonist that doesn't carry the tag yet, also setting the custom
     * name on its entity if loaded. Returns how many were tagged.
     */
    public static int applyViewerTags() {
        IColony colony = targetColony();
        if (colony == null) return 0;
        int n = 0;
        for (ICitizenData c : colony.getCitizenManager().getCitizens()) {
            if (!ShedOwnership.isViewer(colony.getID(), c.getId())) continue;
            // Already-tagged colonists are skipped, so the count covers only renames made now, and
            // a second run right after returns 0.
            if (c.getName() != null && c.getName().startsWith(VIEWER_TAG)) continue;
            String display = tagged(c.getName());
            c.setName(display);
            // An unloaded colonist gets only its data name; its entity shows the tag once it is
            // renamed while loaded.
            c.getEntity().ifPresent(e -> { e.setCustomName(Component.literal(display)); e.setCustomNameVisible(true); });
            n++;
        }
        return n;
    }

    // -- colonist actions ------------------------------------------------

    /**
     * Create + spawn a viewer colonist at {@code pos}. Returns the spawned colonist, or null if the
     * colony couldn't spawn it.
     */
    public static ICitizenData spawn(IColony colony, ServerLevel level, BlockPos pos, String name) {
        ICitizenManager cm = colony.getCitizenManager();
        ICitizenData data = cm.createAndRegisterCivilianData();
        String display = tagged(name);
        // The tagged name is set on the data before spawning; the colonist is registered as a
        // viewer only if the spawn returns a colonist.
        data.setName(display);
        ICitizenData spawned = cm.spawnOrCreateCivilian(data, level, List.of(pos), true);
        if (spawned != null) {
            // register as a viewer colonist and show the tagged name above its head
            ShedOwnership.markViewer(colony.getID(), spawned.getId());
            spawned.getEntity().ifPresent(e -> {
                e.setCustomName(Component.literal(display));
                e.setCustomNameVisible(true);
            });
        }
        return spawned;
    }

    /** Assign {@code citizen} to a job: leave the old hut, take the first non-full matching hut,
     *  otherwise evict an unprotected occupant. */
    public static Result assignJob(IColony colony, ICitizenData citizen, ResourceLocation rl) {
        // Matching work huts — built ones only (canAssignCitizens); an unbuilt hut is tracked to word
        // the failure message.
        var matching = new ArrayList<IAssignsJob>();
        boolean sawUnbuilt = false;
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values())
            for (IAssignsJob m : b.getModules(IAssignsJob.class)) {
                JobEntry je = m.getJobEntry();
                // Jobs are matched on the registry key of each module's JobEntry; modules with no
                // JobEntry are ignored.
                if (je == null || !rl.equals(IMinecoloniesAPI.getInstance().getJobRegistry().getKey(je))) continue;
                // Unbuilt huts never enter matching; they only change the failure message.
                if (b.canAssignCitizens()) matching.add(m); else sawUnbuilt = true;
            }
        if (matching.isEmpty()) return Result.fail(sawUnbuilt
                ? "the " + rl + " hut isn't built yet — build it first"
                : "no " + rl + " work hut in '" + colony.getName() + "'");
        // leave the old job
        IBuilding oldWork = citizen.getWorkBuilding();
        // Runs only after a matching built hut was found, so a missing or unbuilt hut leaves the
        // current job untouched. Leaving first also frees the citizen's own slot when it moves
        // within a matching hut, so step 1 can reseat it.
        IAssignsJob oldMod = null;
        if (oldWork != null) {
            oldMod = oldWork.getModule(IAssignsJob.class);
            if (oldMod != null) oldMod.removeCitizen(citizen);
        }
        // 1) first hut with a free slot
        for (IAssignsJob m : matching) {
            if (m.isFull()) continue;
            citizen.setPaused(false);
            boolean ok = m.assignCitizen(citizen);
            return new Result(ok, (ok ? "hired " : "couldn't hire ") + citizen.getName() + " as " + rl);
        }
        // 2) every hut full: evict the first unprotected occupant and seat ours in its place
        for (IAssignsJob m : matching) for (ICitizenData occ : m.getAssignedCitizen()) {
            // Skips the colonist being hired, in case it is still listed as an occupant of this
            // hut.
            if (occ.getId() == citizen.getId()) continue;
            if (isProtectedViewer(colony, occ)) continue; // a viewer colonist — never silently relocate
            String evicted = occ.getName();
            // The occupant is removed before the hire because every matching hut is full, so
            // assignCitizen has no free slot to use until this one opens.
            m.removeCitizen(occ);
            citizen.setPaused(false);
            boolean ok = m.assignCitizen(citizen);
            // Re-seats the evicted occupant so a failed hire does not cost the hut its worker.
            if (!ok) { m.assignCitizen(occ); // evict-then-failed-assign: put them back
                       return Result.fail("couldn't hire " + citizen.getName() + " as " + rl
                                          + " (kept NPC " + evicted + ")"); }
            return Result.ok("hired " + citizen.getName() + " as " + rl + " (evicted NPC " + evicted + ")");
        }
        if (oldMod != null) oldMod.assignCitizen(citizen); // nobody could be evicted: back to the old job
        return Result.fail("all " + rl + " huts are full of other viewers' colonists"); // everyone left is protected
    }

    /** Assign {@code citizen} a home; same eviction rule as assignJob. */
    public static Result assignHome(IColony colony, ICitizenData citizen) {
        var residences = new ArrayList<LivingBuildingModule>();
        boolean sawUnbuilt = false;
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            LivingBuildingModule lm = b.getModule(LivingBuildingModule.class);
            if (lm == null) continue;
            if (b.canAssignCitizens()) residences.add(lm); else sawUnbuilt = true;
        }
        if (residences.isEmpty()) return Result.fail(sawUnbuilt
                ? "the house isn't built yet — build it first"
                : "no residence building in '" + colony.getName() + "'");
        // leave the old home
        IBuilding currentHome = citizen.getHomeBuilding();
        // Same order as assignJob: the old home is left only once at least one built residence
        // exists.
        if (currentHome != null) {
            LivingBuildingModule old = currentHome.getModule(LivingBuildingModule.class);
            if (old != null) old.removeCitizen(citizen);
        }
        for (LivingBuildingModule lm : residences) {
            if (lm.isFull()) continue;
            boolean ok = lm.assignCitizen(citizen);
            return new Result(ok, (ok ? "housed " : "couldn't house ") + citizen.getName());
        }
        for (LivingBuildingModule lm : residences) for (ICitizenData occ : lm.getAssignedCitizen()) {
            if (occ.getId() == citizen.getId()) continue;
            if (isProtectedViewer(colony, occ)) continue; // a viewer colonist — never silently rehome
            String evicted = occ.getName();
            lm.removeCitizen(occ);
            boolean ok = lm.assignCitizen(citizen);
            // Re-seats the evicted resident when the new one cannot be housed.
            if (!ok) { lm.assignCitizen(occ);
                       return Result.fail("couldn't house " + citizen.getName() + " (kept NPC " + evicted + ")"); }
            return Result.ok("housed " + citizen.getName() + " (evicted NPC " + evicted + ")");
        }
        return Result.fail("all houses are full of other viewers' colonists"); // everyone left is protected
    }

    /** Award skill experience to {@code citizen} and report the resulting level. */
    public static Result addXp(ICitizenData citizen, Skill skill, int amount) {
        citizen.getCitizenSkillHandler().addXpToSkill(skill, amount, citizen);
        int lvl = citizen.getCitizenSkillHandler().getLevel(skill);
        return Result.ok("+" + amount + " " + skill + " xp to " + citizen.getName()
            + " (now level " + lvl + ")");
    }

    /** Fulfil {@code citizen}'s first open request. */
    public static Result fulfill(IColony colony, ICitizenData citizen) {
        return fulfill(colony, citizen, null);
    }

    /** Fulfil a specific open request by id ({@code requestId} null/empty = the first one): put the
     *  requested items into the citizen's inventory and overrule the request with what fit. */
    public static Result fulfill(IColony colony, ICitizenData citizen, String requestId) {
        IBuilding wb = citizen.getWorkBuilding();
        if (wb == null) return Result.fail(citizen.getName() + " has no work building (no open requests)");
        Collection<IRequest<?>> reqs = wb.getOpenRequests(citizen.getId());
        if (reqs.isEmpty()) return Result.fail(citizen.getName() + " has no open requests");
        IRequest<?> target = null;
        if (requestId != null && !requestId.isEmpty()) {
            for (IRequest<?> r : reqs)
                if (requestId.equals(r.getId().toString())) { target = r; break; }
            if (target == null) return Result.fail("that request is no longer open (id " + requestId + ")");
        } else {
            // With no id, the first request in the collection's iteration order is the target.
            target = reqs.iterator().next();
        }
        List<ItemStack> stacks = target.getDisplayStacks();
        if (stacks.isEmpty()) return Result.fail("can't resolve an item for: "
            + target.getShortDisplayString().getString());
        ItemStack give = stacks.get(0).copy();
        int want = give.getCount();
        // item requests carry the needed count
        if (target.getRequest() instanceof IDeliverable d) want = Math.max(1, d.getCount());
        give.setCount(want);
        // The full-inventory check catches only the completely full case; a partial fit is handled
        // through the leftover.
        if (citizen.getInventory().isFull()) return Result.fail(citizen.getName() + "'s inventory is full");
        // A copy goes in so that give keeps its count for building the overrule stack.
        ItemStack leftover = InventoryUtils.addItemStackToItemHandlerWithResult(citizen.getInventory(), give.copy());
        // Partial fits count. For example, want 16 with a leftover of 6 gives delivered = 10.
        int delivered = want - (leftover.isEmpty() ? 0 : leftover.getCount());
        if (delivered <= 0) return Result.fail(citizen.getName() + "'s inventory had no room");
        // overrule only with what actually landed in the inventory
        ItemStack overrule = give.copy();
        overrule.setCount(delivered);
        boolean ok = wb.overruleNextOpenRequestOfCitizenWithStack(citizen, overrule);
        return new Result(ok, "fulfill " + (ok ? "OK x" + delivered : "FAILED") + " for " + citizen.getName()
            + ": " + target.getShortDisplayString().getString());
    }

    /** Rename: set the data name and the entity custom name, keep the tag. */
    public static Result rename(ICitizenData citizen, String name) {
        if (name == null || name.isBlank()) return Result.fail("empty name");
        // Any colonist renamed here gets the tag and is therefore protected from eviction by
        // isProtectedViewer.
        String display = tagged(name);
        citizen.setName(display);
        citizen.getEntity().ifPresent(e -> { e.setCustomName(Component.literal(display)); e.setCustomNameVisible(true); });
        return Result.ok("renamed " + citizen.getId() + " to " + display);
    }

    /** Set the name exactly as given, without adding the viewer tag. */
    public static Result setNameExact(ICitizenData citizen, String name) {
        if (name == null || name.isBlank()) return Result.fail("empty name");
        // Without the tag, a colonist that is not registered as a viewer loses eviction
        // protection. A registered one stays protected, and applyViewerTags will tag it again.
        citizen.setName(name);
        citizen.getEntity().ifPresent(e -> { e.setCustomName(Component.literal(name)); e.setCustomNameVisible(true); });
        return Result.ok("set name " + citizen.getId() + " = " + name);
    }

    /** Feed: set saturation to 60. */
    public static Result feed(ICitizenData citizen) {
        citizen.setSaturation(60.0);
        return Result.ok("fed " + citizen.getName());
    }

    /** Cure a disease. */
    public static Result cure(ICitizenData citizen) {
        citizen.getCitizenDiseaseHandler().cure();
        return Result.ok("cured " + citizen.getName());
    }

    /** Heal to full HP — acts on the loaded entity. */
    public static Result heal(ICitizenData citizen) {
        Optional<AbstractEntityCitizen> ent = citizen.getEntity();
        // The health change needs the live entity, so an unloaded colonist fails without any
        // change.
        if (ent.isEmpty()) return Result.fail(citizen.getName() + " isn't loaded (heal needs the colonist in a loaded chunk)");
        ent.get().setHealth(ent.get().getMaxHealth());
        return Result.ok("healed " + citizen.getName());
    }

    /** Clear a widower's mourning. */
    public static Result clearMourn(ICitizenData citizen) {
        citizen.getCitizenMournHandler().clearDeceasedCitizen();
        citizen.getCitizenMournHandler().setMourning(false);
        return Result.ok(citizen.getName() + " stopped mourning");
    }

    /** Give a colonist one of an item (id defaults to the minecraft: namespace). */
    public static Result giveItem(ICitizenData citizen, String itemId) {
        if (itemId == null || itemId.isEmpty()) return Result.fail("no item");
        ResourceLocation rl = itemId.contains(":") ? ResourceLocation.parse(itemId)
                : ResourceLocation.parse("minecraft:" + itemId);
        Item item = BuiltInRegistries.ITEM.get(rl);
        // An unknown id resolves to air in the item registry, so the AIR check is what rejects
        // unknown items.
        if (item == null || item == Items.AIR) return Result.fail("unknown item " + itemId);
        if (citizen.getInventory().isFull()) return Result.fail(citizen.getName() + "'s inventory is full");
        InventoryUtils.addItemStackToItemHandler(citizen.getInventory(), new ItemStack(item));
        return Result.ok("gave " + itemId + " to " + citizen.getName());
    }

    /** Toggle gender. */
    public static Result toggleGender(ICitizenData citizen) {
        citizen.setGender(!citizen.isFemale());
        // isFemale is read after the toggle, so the message shows the new gender.
        return Result.ok(citizen.getName() + " gender → " + (citizen.isFemale() ? "female" : "male"));
    }

    /** Teleport to the colony centre. */
    public static Result teleport(ICitizenData citizen) {
        Optional<AbstractEntityCitizen> ent = citizen.getEntity();
        if (ent.isEmpty()) return Result.fail(citizen.getName() + " isn't loaded (teleport needs a loaded chunk)");
        BlockPos c = citizen.getColony().getCenter();
        // Adding 0.5 on X and Z puts the colonist in the middle of the centre block; Y is used as
        // is.
        ent.get().teleportTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5);
        return Result.ok("teleported " + citizen.getName() + " to colony centre");
    }

    /** Equip a full tier set (leather | iron | diamond). */
    public static Result equipArmor(ICitizenData citizen, String tier) {
        Item[] pieces = armorPieces(tier);
        if (pieces == null) return Result.fail("unknown armour tier " + tier);
        // Refuses when the entity is not loaded, even though the armour is written to the data
        // inventory.
        if (citizen.getEntity().isEmpty())
            return Result.fail(citizen.getName() + " isn't loaded (equip needs a loaded chunk)");
        InventoryCitizen inv = citizen.getInventory();
        EquipmentSlot[] slots = { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };
        // The slot order head, chest, legs, feet must match the order of the array from
        // armorPieces.
        for (int i = 0; i < 4; i++) inv.forceArmorStackToSlot(slots[i], new ItemStack(pieces[i]));
        return Result.ok("equipped " + tier + " armour on " + citizen.getName());
    }

    /** head, chest, legs, feet for a tier; null if the tier is unknown. */
    private static Item[] armorPieces(String tier) {
        // Tier names are matched case-sensitively, so "Iron" is unknown. A null tier throws
        // NullPointerException here instead of returning null.
        return switch (tier) {
            case "leather" -> new Item[] { Items.LEATHER_HELMET, Items.LEATHER_CHESTPLATE, Items.LEATHER_LEGGINGS, Items.LEATHER_BOOTS };
            case "iron"    -> new Item[] { Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS };
            case "diamond" -> new Item[] { Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS };
            default -> null;
        };
    }

    // -- happiness -------------------------------------------------------

    /** A small time-limited personal happiness boost. */
    public static Result happinessBoost(ICitizenData citizen) {
        // The modifier id and arguments are the same as in festival, but here they are added to
        // this one citizen only.
        citizen.getCitizenHappinessHandler().addModifier(new ExpirationBasedHappinessModifier("raidwithoutdeath", 1.0, new StaticHappinessSupplier(2), 3));
        return Result.ok("happiness boost on " + citizen.getName());
    }

    /** Enable colony spies for the current raid; fails when there's no raid. */
    public static Result spyBoost(IColony colony) {
        // Spies are enabled only while a raid is running; outside a raid nothing is changed.
        if (!colony.getRaiderManager().isRaided()) return Result.fail("no raid right now — spies only help during a raid");
        colony.getRaiderManager().setSpiesEnabled(true);
        return Result.ok("spies enabled for the current raid");
    }

    /** Festival: a colony-wide happiness boost. */
    public static Result festival(IColony colony) {
        // The same modifier as happinessBoost, injected for every citizen of the colony.
        colony.getCitizenManager().injectModifier(new ExpirationBasedHappinessModifier("raidwithoutdeath", 1.0, new StaticHappinessSupplier(2), 3));
        return Result.ok("festival happiness boost (+, 3 days)");
    }

    // -- visitors & quests -----------------------------------------------

    /** Spawn a visitor in the colony's first tavern. */
    public static Result spawnVisitor(IColony colony) {
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            TavernBuildingModule tavern = b.getModule(TavernBuildingModule.class);
            if (tavern != null) {
                IVisitorData visitor = tavern.spawnVisitor();
                // Only the first building with a tavern module is tried; a tavern that cannot take
                // a visitor ends the search.
                return visitor != null ? Result.ok("visitor spawned in the tavern")
                                       : Result.fail("the tavern can't take a visitor right now");
            }
        }
        return Result.fail("no tavern in the colony");
    }

    /** Unlock a random quest for the colony. */
    public static Result unlockQuest(IColony colony) {
        ArrayList<ResourceLocation> ids = new ArrayList<>(IQuestManager.GLOBAL_SERVER_QUESTS.keySet());
        if (ids.isEmpty()) return Result.fail("no quests are loaded");
        // A uniform pick over the loaded quest ids, with a fresh Random on each call.
        ResourceLocation q = ids.get(new Random().nextInt(ids.size()));
        colony.getQuestManager().unlockQuest(q);
        return Result.ok("unlocked quest " + q);
    }

    /** Donate a stack to the colony's first warehouse. */
    public static Result donate(IColony colony, String itemId, int qty) {
        if (itemId == null || itemId.isEmpty()) return Result.fail("no item");
        ResourceLocation rl = itemId.contains(":") ? ResourceLocation.parse(itemId)
                : ResourceLocation.parse("minecraft:" + itemId);
        // The same id handling as giveItem: no ':' means the minecraft namespace, and air means
        // unknown.
        Item item = BuiltInRegistries.ITEM.get(rl);
        if (item == null || item == Items.AIR) return Result.fail("unknown item " + itemId);
        List<IWareHouse> whs = colony.getServerBuildingManager().getWareHouses();
        if (whs.isEmpty()) return Result.fail("no warehouse in the colony");
        // Only the first warehouse in the list is used, even when others exist.
        AbstractTileEntityWareHouse te = whs.get(0).getTileEntity();
        if (te == null) return Result.fail("warehouse isn't loaded");
        // The stack is staged in a throwaway inventory so dumpInventoryIntoWareHouse can move it,
        // and whatever stays behind shows what did not fit.
        InventoryCitizen tmp = new InventoryCitizen("shedcolony_donation", false);
        InventoryUtils.addItemStackToItemHandler(tmp, new ItemStack(item, qty));
        te.dumpInventoryIntoWareHouse(tmp);
        // verify the whole stack fit: any leftover means a full warehouse
        for (int i = 0; i < tmp.getSlots(); i++)
            if (!tmp.getStackInSlot(i).isEmpty())
                return Result.fail("warehouse is full — couldn't store the donation");
        return Result.ok("donated " + qty + "x " + itemId + " to the warehouse");
    }
}
