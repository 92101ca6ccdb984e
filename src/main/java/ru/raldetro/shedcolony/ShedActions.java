/*
 * Receives inbound action objects, each carrying an action_id, a type and a data object, and runs
 * them against the target colony. execute skips ids already recorded in ShedSeen and otherwise
 * routes by type through dispatch to a handler that returns null on success or a short error
 * string. An exception becomes the exception's simple class name as the error, only successes are
 * recorded, and every path ends with an ack through ShedNet. Citizen handlers share one pattern:
 * resolve the target colony, look up the citizen by citizen_id, run the ColonyOps call, log its
 * message, then broadcast a chat line on success.
 */
package ru.raldetro.shedcolony;

import com.google.gson.JsonObject;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.entity.citizen.Skill;
import com.mojang.logging.LogUtils;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * Inbound actions (the mirror of {@link ShedReporter}): dedup by
 * {@code action_id}, execute on the server thread, and ack the outcome.
 *
 * <p><b>Dedup invariant:</b> an action is remembered ONLY after it was
 * executed successfully. Unknown types and exceptions are reported but NOT
 * remembered, so they can be delivered again.
 */
public final class ShedActions {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ShedActions() {}

    public static void execute(MinecraftServer server, JsonObject action) {
        // Missing fields default to empty strings; an empty type falls through to the
        // unknown_action branch of dispatch.
        String actionId = action.has("action_id") ? action.get("action_id").getAsString() : "";
        String type = action.has("type") ? action.get("type").getAsString() : "";
        // Data that is absent or not an object, such as an array, becomes an empty object, so
        // handlers can call has() freely and fail with their own codes like no_citizen.
        JsonObject data = action.has("data") && action.get("data").isJsonObject()
                ? action.getAsJsonObject("data") : new JsonObject();

        if (ShedSeen.contains(actionId)) {
            // Already executed — ack again, don't redo.
            ShedNet.ack(actionId, true, null);
            return;
        }

        // err ends up null only when dispatch both returns null and does not throw.
        String err;
        try {
            // Public entry point must not throw — a bad action must not crash the tick.
            err = dispatch(server, type, data);
        } catch (Exception e) {
            LOGGER.error("[shedcolony] action {} threw", type, e);
            // The ack's error code is then the exception's simple class name, for example
            // NumberFormatException.
            err = e.getClass().getSimpleName();
        }

        if (err == null) {
            // Recorded ONLY on success — see the class dedup invariant.
            ShedSeen.record(actionId);
            ShedNet.ack(actionId, true, null);
        } else {
            // The failed id is not recorded, so resending the same action_id runs it again from
            // scratch.
            ShedNet.ack(actionId, false, err);
        }
    }

    /** Returns null on success, or a short error code on failure (not remembered). */
    private static String dispatch(MinecraftServer server, String type, JsonObject data) {
        // Each case yields its handler's result directly; handlers that need fields read them from
        // data themselves.
        return switch (type) {
            case "colonist.spawn"          -> doSpawn(server, data);
            case "colonist.assign_job"     -> doJob(data);
            case "colonist.assign_home"    -> doHome(data);
            case "colonist.add_xp"         -> doXp(data);
            case "colonist.fulfill_request"-> doFulfill(data);

            // ── Colonist care ──────────────────────────────────────────
            case "colonist.set_name"          -> runCitizenOp(data,
                    cit -> ColonyOps.setNameExact(cit, data.has("name") ? data.get("name").getAsString() : ""), null);
            // The remaining care templates take the citizen's name through String.format's %s.
            case "colonist.feed"              -> runCitizenOp(data, ColonyOps::feed,
                    "\uD83C\uDF56 %s сытно поел");
            case "colonist.cure_disease"      -> runCitizenOp(data, ColonyOps::cure,
                    "\uD83D\uDC8A %s вылечен от болезни");
            case "colonist.heal"              -> runCitizenOp(data, ColonyOps::heal,
                    "\u2764 %s восстановил здоровье");
            case "colonist.clear_mourn"       -> runCitizenOp(data, ColonyOps::clearMourn,
                    "\uD83D\uDD6F %s больше не скорбит");
            // A missing item field is passed to giveItem as an empty string rather than rejected
            // here.
            case "colonist.give_item"         -> runCitizenOp(data,
                    cit -> ColonyOps.giveItem(cit, data.has("item") ? data.get("item").getAsString() : ""),
                    "\uD83C\uDF81 %s получил подарок от зрителя");
            case "colonist.set_gender"        -> runCitizenOp(data, ColonyOps::toggleGender,
                    "\uD83D\uDD04 %s сменил пол");
            case "colonist.teleport"          -> runCitizenOp(data, ColonyOps::teleport,
                    "\u2728 %s призван в центр колонии");
            // The three armour cases differ only in the material string handed to equipArmor.
            case "colonist.equip_leather"     -> runCitizenOp(data, cit -> ColonyOps.equipArmor(cit, "leather"),
                    "\uD83D\uDEE1 %s надел кожаную броню");
            case "colonist.equip_iron"        -> runCitizenOp(data, cit -> ColonyOps.equipArmor(cit, "iron"),
                    "\uD83D\uDEE1 %s надел железную броню");
            case "colonist.equip_diamond"     -> runCitizenOp(data, cit -> ColonyOps.equipArmor(cit, "diamond"),
                    "\uD83D\uDC8E %s надел алмазную броню");
            case "colonist.happiness_boost"   -> runCitizenOp(data, ColonyOps::happinessBoost,
                    "\uD83D\uDE0A %s в приподнятом настроении");

            // ── Colony actions ─────────────────────────────────────────
            case "colony.spy_boost"      -> runColonyOp(ColonyOps::spyBoost,
                    "\uD83D\uDD75 Зритель нанял шпионов — позиции рейдеров раскрыты!");
            case "colony.festival"       -> runColonyOp(ColonyOps::festival,
                    "\uD83C\uDF89 Зритель устроил фестиваль — настроение колонии выросло!");
            case "colony.spawn_visitor"  -> runColonyOp(ColonyOps::spawnVisitor,
                    "\uD83D\uDEB6 Зритель зазвал гостя в таверну!");
            case "colony.quest_unlock"   -> runColonyOp(ColonyOps::unlockQuest,
                    "\uD83D\uDCDC Зритель открыл новый квест колонии!");
            // Supply always donates a fixed count of 64 of the item named in data.
            case "colony.supply"         -> runColonyOp(
                    col -> ColonyOps.donate(col, data.has("item") ? data.get("item").getAsString() : "", 64),
                    "\uD83D\uDCE6 Зритель закинул ресурсы на склад колонии!");

            // Unknown types yield unknown_action and so, under the dedup rule, stay unrecorded.
            default -> {
                LOGGER.warn("[shedcolony] unknown action type={}", type);
                yield "unknown_action";
            }
        };
    }

    // ── Helpers shared by the actions ────────────────────────────────────────

    /** Parse {@code citizen_id} from action data; returns -1 if absent/invalid. */
    private static int citizenId(JsonObject data) {
        // getAsInt accepts numbers and numeric strings: "7" gives 7, while "abc" throws and falls
        // through to -1.
        if (data.has("citizen_id")) {
            try { return data.get("citizen_id").getAsInt(); } catch (Exception ignored) {}
        }
        // -1 marks an absent or unparsable id and is still handed to findById by every caller.
        return -1;
    }

    /**
     * Run {@code op} on the citizen identified by {@code data}, broadcast
     * {@code chatOnOk} (or skip if null) and return null/error code.
     */
    private static String runCitizenOp(
            JsonObject data, Function<ICitizenData, ColonyOps.Result> op, String chatOnOk) {
        // The colony is checked before the citizen, so no_colony takes precedence over no_citizen.
        IColony colony = ColonyOps.targetColony();
        if (colony == null) return "no_colony";
        ICitizenData citizen = ColonyOps.findById(colony, citizenId(data));
        if (citizen == null) return "no_citizen";
        ColonyOps.Result r = op.apply(citizen);
        // The result message is logged whether or not the operation succeeded.
        LOGGER.info("[shedcolony] care action: {}", r.message());
        if (r.ok()) {
            if (chatOnOk != null) {
                // For a citizen named Bob the %s in the template is replaced by Bob.
                ShedChat.broadcast(String.format(chatOnOk, citizen.getName()));
            }
            return null;
        }
        // The specific reason appears only in the log; the ack carries the generic op_failed.
        return "op_failed";
    }

    /** Run {@code op} on the target colony with no citizen lookup, broadcast {@code chatOnOk} (or skip if null). */
    private static String runColonyOp(
            Function<IColony, ColonyOps.Result> op, String chatOnOk) {
        IColony colony = ColonyOps.targetColony();
        if (colony == null) return "no_colony";
        ColonyOps.Result r = op.apply(colony);
        LOGGER.info("[shedcolony] colony action: {}", r.message());
        if (r.ok()) {
            if (chatOnOk != null) {
                ShedChat.broadcast(chatOnOk);
            }
            return null;
        }
        return "op_failed";
    }

    private static String doSpawn(MinecraftServer server, JsonObject data) {
        // Prefer viewer_id; name is the fallback / display base.
        String viewer = data.has("viewer_id") ? data.get("viewer_id").getAsString()
                : (data.has("username") ? data.get("username").getAsString() : "");
        String name = data.has("name") ? data.get("name").getAsString() : viewer;
        // An empty name is rejected before any colony or level lookup happens.
        if (name == null || name.isEmpty()) return "no_name";

        IColony colony = ColonyOps.targetColony();
        if (colony == null) return "no_colony";
        // The citizen is always spawned in the overworld, at the colony's center.
        ServerLevel level = server.getLevel(Level.OVERWORLD);
        if (level == null) return "no_level";

        ICitizenData spawned = ColonyOps.spawn(colony, level, colony.getCenter(), name);
        if (spawned == null) return "spawn_failed";

        // Report the viewer → citizen mapping immediately.
        JsonObject linked = new JsonObject();
        // Ids are sent as strings, including the numeric citizen and colony ids.
        linked.addProperty("viewer_id", viewer);
        linked.addProperty("citizen_id", String.valueOf(spawned.getId()));
        linked.addProperty("colony_id", String.valueOf(colony.getID()));
        // The link event is posted only after spawn returned a citizen, and before the chat
        // announcement.
        ShedNet.postEvent("player.linked", linked);

        LOGGER.info("[shedcolony] action colonist.spawn → '{}' citizen={} in '{}'",
                name, spawned.getId(), colony.getName());
        ShedChat.broadcast("✨ Новый зритель пришёл в колонию: " + name + "!");
        return null;
    }

    private static String doJob(JsonObject data) {
        IColony colony = ColonyOps.targetColony();
        if (colony == null) return "no_colony";
        ICitizenData citizen = ColonyOps.findById(colony, citizenId(data));
        if (citizen == null) return "no_citizen";
        String jobKey = data.has("job") ? data.get("job").getAsString() : "";
        // Checks run in order no_colony, no_citizen, no_job, then bad_job when parseJob throws.
        if (jobKey.isEmpty()) return "no_job";
        ResourceLocation rl;
        try { rl = ColonyOps.parseJob(jobKey); }
        catch (Exception e) { return "bad_job"; }

        ColonyOps.Result r = ColonyOps.assignJob(colony, citizen, rl);
        LOGGER.info("[shedcolony] action colonist.assign_job: {}", r.message());
        if (r.ok()) {
            // rl.getPath() is the path part of the job's resource location, without its namespace.
            ShedChat.broadcast("\uD83D\uDD28 " + citizen.getName() + " теперь работает: " + rl.getPath());
            return null;
        }
        return "op_failed";
    }

    private static String doHome(JsonObject data) {
        IColony colony = ColonyOps.targetColony();
        if (colony == null) return "no_colony";
        ICitizenData citizen = ColonyOps.findById(colony, citizenId(data));
        if (citizen == null) return "no_citizen";
        ColonyOps.Result r = ColonyOps.assignHome(colony, citizen);
        LOGGER.info("[shedcolony] action colonist.assign_home: {}", r.message());
        if (r.ok()) {
            ShedChat.broadcast("\uD83C\uDFE0 " + citizen.getName() + " получил дом");
            return null;
        }
        return "op_failed";
    }

    private static String doXp(JsonObject data) {
        IColony colony = ColonyOps.targetColony();
        if (colony == null) return "no_colony";
        ICitizenData citizen = ColonyOps.findById(colony, citizenId(data));
        if (citizen == null) return "no_citizen";
        String skillStr = data.has("skill") ? data.get("skill").getAsString() : "";
        // The skill is only checked for emptiness here; parsing happens after the amount check, so
        // an invalid skill with a bad amount reports bad_amount.
        if (skillStr.isEmpty()) return "unknown_skill";
        int amount = 0;
        if (data.has("amount")) {
            // An unparsable amount stays 0; zero or negative values such as -5 return bad_amount.
            try { amount = data.get("amount").getAsInt(); } catch (Exception ignored) {}
        }
        if (amount <= 0) return "bad_amount";
        Skill skill;
        try { skill = ColonyOps.parseSkill(skillStr); }
        catch (Exception e) { return "unknown_skill"; }

        ColonyOps.Result r = ColonyOps.addXp(citizen, skill, amount);
        LOGGER.info("[shedcolony] action colonist.add_xp: {}", r.message());
        // Unlike job and home assignment, XP gain broadcasts no chat line.
        return r.ok() ? null : "op_failed";
    }

    private static String doFulfill(JsonObject data) {
        IColony colony = ColonyOps.targetColony();
        if (colony == null) return "no_colony";
        ICitizenData citizen = ColonyOps.findById(colony, citizenId(data));
        if (citizen == null) return "no_citizen";
        // request_id is optional; when it is absent, null is passed on to fulfill.
        String requestId = data.has("request_id") ? data.get("request_id").getAsString() : null;
        ColonyOps.Result r = ColonyOps.fulfill(colony, citizen, requestId);
        LOGGER.info("[shedcolony] action colonist.fulfill_request: {}", r.message());
        return r.ok() ? null : "op_failed";
    }
}
