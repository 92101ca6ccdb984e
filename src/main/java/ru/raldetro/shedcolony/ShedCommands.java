/*
 * Registers the /shedcolony command tree and runs each subcommand against the colony that contains
 * the calling player. Most handlers resolve the colony from the player's block position and stop
 * with a failure message when there is none. Most then pick a citizen by name, hand the work to
 * ColonyOps and turn its Result into chat output. The list and requests commands read colony and
 * citizen data directly and send one chat line per entry. Every handler returns 1 on success and 0
 * on failure as the Brigadier command result.
 */
package ru.raldetro.shedcolony;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenSkillHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public final class ShedCommands {

    private static final Logger LOGGER = LogUtils.getLogger();

    private ShedCommands() {}

    /**
     * Anyone may use the root, list and requests, while spawn, job, xp, fulfill and home need
     * permission level 2. Citizen names use word(), so they cannot contain spaces. The job
     * argument uses string(), which also accepts a quoted value. The requests literal has two
     * executors: without a name it passes null and reports every citizen, and with a name it
     * filters. Brigadier rejects an xp amount below 1 while parsing, before xp runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(
                Commands.literal("shedcolony")
                        .requires(src -> src.hasPermission(0))
                        .then(Commands.literal("spawn").requires(src -> src.hasPermission(2))
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ShedCommands::spawn)))
                        .then(Commands.literal("list").executes(ShedCommands::list))
                        .then(Commands.literal("job").requires(src -> src.hasPermission(2))
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .then(Commands.argument("job", StringArgumentType.string())
                                                .executes(ShedCommands::job))))
                        .then(Commands.literal("xp").requires(src -> src.hasPermission(2))
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .then(Commands.argument("skill", StringArgumentType.word())
                                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                        .executes(ShedCommands::xp)))))
                        .then(Commands.literal("requests")
                                .executes(ctx -> requests(ctx, null))
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> requests(ctx, StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("fulfill").requires(src -> src.hasPermission(2))
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ShedCommands::fulfill)))
                        .then(Commands.literal("home").requires(src -> src.hasPermission(2))
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ShedCommands::home)))
        );
    }

    // helpers

    private static IColony colonyAt(CommandSourceStack src) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, such as the server
        // console, so every command that uses this helper is player-only.
        ServerPlayer player = src.getPlayerOrException();
        // Returns null when the position lies outside every colony; callers catch this with
        // notInColony.
        return IColonyManager.getInstance().getColonyByPosFromWorld(player.serverLevel(), player.blockPosition());
    }

    /** Find a citizen by exact name (case-insensitive), falling back to a partial match. */
    private static ICitizenData findCitizen(IColony colony, String query) {
        List<ICitizenData> citizens = colony.getCitizenManager().getCitizens();
        // The exact pass runs first so that a full name beats an earlier partial match: with
        // citizens "Annabel" then "Ann", the query "ann" returns "Ann", not "Annabel".
        for (ICitizenData c : citizens) {
            if (c.getName().equalsIgnoreCase(query)) return c;
        }
        // Locale.ROOT keeps the lowercasing independent of the server's default locale.
        String q = query.toLowerCase(Locale.ROOT);
        // The partial pass returns the first citizen in list order whose name contains the query,
        // so an ambiguous query like "an" picks one without warning.
        for (ICitizenData c : citizens) {
            if (c.getName().toLowerCase(Locale.ROOT).contains(q)) return c;
        }
        // Callers treat null as "no match" and report it through noCitizen.
        return null;
    }

    /**
     * Sends the failure message itself and returns true, so a caller only has to return 0.
     */
    private static boolean notInColony(CommandSourceStack src, IColony colony) {
        if (colony == null) {
            src.sendFailure(Component.literal("[shedcolony] you are not standing inside a colony"));
            return true;
        }
        return false;
    }

    private static void noCitizen(CommandSourceStack src, String name) {
        src.sendFailure(Component.literal("[shedcolony] no citizen named '" + name + "'"));
    }

    private static int reply(CommandSourceStack src, ColonyOps.Result r) {
        // Passing true broadcasts successes to operators as well as the sender; failures reach
        // only the sender.
        if (r.ok()) src.sendSuccess(() -> Component.literal("[shedcolony] " + r.message()), true);
        else src.sendFailure(Component.literal("[shedcolony] " + r.message()));
        // The Result's ok flag becomes the command result, 1 or 0.
        return r.ok() ? 1 : 0;
    }

    // /shedcolony spawn

    private static int spawn(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        // Needs the level and position as well as the colony, so this handler resolves them itself
        // instead of calling colonyAt.
        ServerPlayer player = src.getPlayerOrException();
        ServerLevel level = player.serverLevel();
        BlockPos pos = player.blockPosition();
        String name = StringArgumentType.getString(ctx, "name");

        IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, pos);
        if (notInColony(src, colony)) return 0;

        // Refuses a colony without a town hall before ColonyOps.spawn is reached.
        if (!colony.getServerBuildingManager().hasTownHall()) {
            src.sendFailure(Component.literal(
                    "[shedcolony] colony '" + colony.getName() + "' has no town hall"));
            return 0;
        }

        ColonyOps.spawn(colony, level, pos, name);

        // The counts are read after the spawn call, so the log shows the colony's state after it
        // returned.
        ICitizenManager cm = colony.getCitizenManager();
        LOGGER.info("[shedcolony] spawned colonist '{}' in colony '{}' (now {}/{} citizens)", name,
                colony.getName(), cm.getCurrentCitizenCount(), cm.getMaxCitizens());
        src.sendSuccess(() -> Component.literal(
                "[shedcolony] spawned '" + name + "' in '" + colony.getName() + "'"), true);
        return 1;
    }

    // /shedcolony list

    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        IColony colony = colonyAt(src);
        if (notInColony(src, colony)) return 0;

        List<ICitizenData> citizens = colony.getCitizenManager().getCitizens();
        src.sendSuccess(() -> Component.literal(
                "[shedcolony] '" + colony.getName() + "' — " + citizens.size() + " citizens:"), false);
        for (ICitizenData c : citizens) {
            IJob<?> job = c.getJob();
            // Job label: "unemployed" with no job, the path of the registry key when the job is
            // registered (a key ns:builder shows as "builder"), and "employed" when the registry
            // has no key for it.
            String jobName = "unemployed";
            if (job != null) {
                ResourceLocation key = IMinecoloniesAPI.getInstance().getJobRegistry().getKey(job.getJobRegistryEntry());
                jobName = key != null ? key.getPath() : "employed";
            }
            ICitizenSkillHandler sh = c.getCitizenSkillHandler();
            // Each line shows the id, the name, the job label and the levels of three skills.
            String line = "  #" + c.getId() + " " + c.getName()
                    + " — " + jobName
                    + "  (STR" + sh.getLevel(Skill.Strength)
                    + " DEX" + sh.getLevel(Skill.Dexterity)
                    + " INT" + sh.getLevel(Skill.Intelligence) + ")";
            src.sendSuccess(() -> Component.literal(line), false);
        }
        // Returns 1 even when the colony has no citizens, because the header line has already been
        // sent.
        return 1;
    }

    // /shedcolony job <name> <job>

    private static int job(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        IColony colony = colonyAt(src);
        if (notInColony(src, colony)) return 0;
        String name = StringArgumentType.getString(ctx, "name");
        String jobKey = StringArgumentType.getString(ctx, "job");

        ICitizenData citizen = findCitizen(colony, name);
        if (citizen == null) { noCitizen(src, name); return 0; }

        // parseJob's result goes straight to assignJob, so an unknown job key is handled inside
        // ColonyOps and reported through reply.
        return reply(src, ColonyOps.assignJob(colony, citizen, ColonyOps.parseJob(jobKey)));
    }

    // /shedcolony xp <name> <skill> <amount>

    private static int xp(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        IColony colony = colonyAt(src);
        if (notInColony(src, colony)) return 0;
        String name = StringArgumentType.getString(ctx, "name");
        String skillStr = StringArgumentType.getString(ctx, "skill");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");

        ICitizenData citizen = findCitizen(colony, name);
        if (citizen == null) { noCitizen(src, name); return 0; }

        Skill skill;
        // Any exception from parseSkill is read as an unknown skill and answered with the list of
        // accepted skill names.
        try {
            skill = ColonyOps.parseSkill(skillStr);
        } catch (Exception e) {
            src.sendFailure(Component.literal("[shedcolony] unknown skill '" + skillStr +
                    "' (Athletics, Dexterity, Strength, Agility, Stamina, Mana, Adaptability, Focus, Creativity, Knowledge, Intelligence)"));
            return 0;
        }
        // amount is at least 1 here because the argument type enforces that minimum.
        return reply(src, ColonyOps.addXp(citizen, skill, amount));
    }

    // /shedcolony fulfill <name>

    private static int fulfill(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        IColony colony = colonyAt(src);
        if (notInColony(src, colony)) return 0;
        String name = StringArgumentType.getString(ctx, "name");
        // The partial match in findCitizen applies here too, so a short name acts on the first
        // citizen whose name contains it.
        ICitizenData citizen = findCitizen(colony, name);
        if (citizen == null) { noCitizen(src, name); return 0; }
        return reply(src, ColonyOps.fulfill(colony, citizen));
    }

    // /shedcolony home <name>

    private static int home(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        IColony colony = colonyAt(src);
        if (notInColony(src, colony)) return 0;
        String name = StringArgumentType.getString(ctx, "name");
        ICitizenData citizen = findCitizen(colony, name);
        if (citizen == null) { noCitizen(src, name); return 0; }
        return reply(src, ColonyOps.assignHome(colony, citizen));
    }

    // /shedcolony requests [name]

    private static int requests(CommandContext<CommandSourceStack> ctx, String nameFilter) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        IColony colony = colonyAt(src);
        if (notInColony(src, colony)) return 0;

        // Every building is asked for each citizen's open requests by citizen id, so the work
        // grows with citizens times buildings.
        Map<BlockPos, IBuilding> buildings = colony.getServerBuildingManager().getBuildings();
        int count = 0;
        for (ICitizenData c : colony.getCitizenManager().getCitizens()) {
            // The filter is an exact case-insensitive match, unlike findCitizen: "ann" does not
            // select "Annabel".
            if (nameFilter != null && !c.getName().equalsIgnoreCase(nameFilter)) continue;
            for (IBuilding b : buildings.values()) {
                Collection<IRequest<?>> reqs = b.getOpenRequests(c.getId());
                for (IRequest<?> r : reqs) {
                    // Each open request is counted and sent as its own line, with the citizen's
                    // name followed by the request's short display text.
                    count++;
                    src.sendSuccess(() -> Component.literal("  " + c.getName() + ": ").append(r.getShortDisplayString()), false);
                }
            }
        }
        // The lambdas below can only capture effectively final locals, so the final count is
        // copied here.
        final int fcount = count;
        String suffix = (nameFilter != null) ? " for " + nameFilter : "";
        // The summary comes after the request lines; with no matches, including an unknown filter
        // name, only "no open requests" appears.
        if (count == 0) {
            src.sendSuccess(() -> Component.literal("[shedcolony] no open requests" + suffix), false);
        } else {
            src.sendSuccess(() -> Component.literal("[shedcolony] " + fcount + " open request(s)" + suffix), false);
        }
        // Returns 1 even when nothing was found, since an empty result is not treated as a
        // failure.
        return 1;
    }
}
