// Stand-in for the game server that hosts the mod (a Minecraft server with NeoForge and
// MineColonies). It builds the stand-in world from a JSON file, constructs the mod, posts its
// lifecycle events, ticks 20 times a second and runs each console line as a command typed by the
// player; `stop` (or the end of input) stops it.
//
// Usage: StandInServer [GAME_DIR (default run)] [WORLD_FILE (default stubs/world.json)]
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IAssignsJob;
import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.quests.IQuestManager;
import com.minecolonies.api.tileentities.AbstractTileEntityWareHouse;
import com.minecolonies.core.colony.buildings.modules.LivingBuildingModule;
import com.minecolonies.core.colony.buildings.modules.TavernBuildingModule;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import ru.raldetro.shedcolony.ShedColony;

public final class StandInServer {
    private final Consumer<String> console;
    private final MinecraftServer server;
    private final CommandSourceStack player;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private ShedColony mod;

    public StandInServer(Path gameDir, JsonObject world, Consumer<String> console) {
        this.console = console;
        FMLPaths.setGameDir(gameDir);
        server = new MinecraftServer(new PlayerList(console));
        player = new CommandSourceStack(new ServerPlayer(server.getLevel(Level.OVERWORLD), loadWorld(world)),
                world.get("permission_level").getAsInt(), console);
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        Path worldFile = Path.of(args.length > 1 ? args[1] : "stubs/world.json");
        StandInServer host = new StandInServer(gameDir,
                JsonParser.parseString(Files.readString(worldFile)).getAsJsonObject(), System.out::println);
        ScheduledExecutorService tickThread = Executors.newSingleThreadScheduledExecutor();
        tickThread.submit(host::start).get();
        tickThread.scheduleAtFixedRate(host::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String typed = line.trim();
            if (!typed.isEmpty()) tickThread.submit(() -> host.command(typed)).get();
        }
        tickThread.submit(host::stop).get();
        tickThread.shutdownNow();
    }

    /** Constructs the mod, then posts what a starting server posts. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(server);
        // The mod gets a fresh bus that nothing is ever posted on, whereas FML posts setup events
        // such as FMLCommonSetupEvent on a mod's bus, and it constructs mods while the game loads,
        // before any server starts.
        mod = new ShedColony(BusBuilder.builder().build(), new ModContainer());
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        // This host posts it after ServerStartingEvent, whereas NeoForge posts it while the
        // server's resources load, before ServerStartingEvent.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        console.accept("server started; type /shedcolony commands, or stop");
    }

    public void tick() {
        // A failing tick is printed here and ticking goes on, whereas in Minecraft an exception
        // thrown from a tick stops the server with a crash report.
        try {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        } catch (RuntimeException e) {
            console.accept("tick failed: " + e);
        }
    }

    /** Runs a line typed by the player (the leading slash is optional). */
    public void command(String line) {
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, player);
        } catch (Exception e) {
            // Failures are only printed to the console here, whereas Minecraft sends a failed
            // command's error back to the player as a failure message.
            console.accept(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.halt();
        // NeoForge does not unregister a mod when its server stops.
        NeoForge.EVENT_BUS.unregister(mod);
        ServerLifecycleHooks.setCurrentServer(null);
        console.accept("server stopped");
    }

    /** Fills the stand-in MineColonies and item registry from the world file; returns the player's position. */
    private static BlockPos loadWorld(JsonObject world) {
        for (JsonElement id : list(world, "items")) BuiltInRegistries.ITEM.register(ResourceLocation.parse(id.getAsString()));
        IQuestManager.GLOBAL_SERVER_QUESTS.clear();
        for (JsonElement id : list(world, "quests")) {
            ResourceLocation quest = ResourceLocation.parse(id.getAsString());
            IQuestManager.GLOBAL_SERVER_QUESTS.put(quest, quest);
        }
        List<IColony> colonies = IColonyManager.getInstance().getAllColonies();
        colonies.clear();
        for (JsonElement ce : list(world, "colonies")) {
            JsonObject c = ce.getAsJsonObject();
            IColony colony = new IColony(c.get("id").getAsInt(), c.get("name").getAsString(), pos(c, "center"),
                    c.get("radius").getAsInt(), c.get("max_citizens").getAsInt(), flag(c, "town_hall"), flag(c, "raided"));
            colonies.add(colony);
            Map<BlockPos, IBuilding> buildings = colony.getServerBuildingManager().getBuildings();
            for (JsonElement be : list(c, "buildings")) {
                JsonObject b = be.getAsJsonObject();
                IBuilding building = b.has("warehouse_slots")
                        ? new IWareHouse(flag(b, "built"), new AbstractTileEntityWareHouse(b.get("warehouse_slots").getAsInt()))
                        : new IBuilding(flag(b, "built"));
                if (b.has("job")) building.addModule(new IAssignsJob(building,
                        new JobEntry(ResourceLocation.parse(b.get("job").getAsString())), b.get("slots").getAsInt()));
                if (b.has("beds")) building.addModule(new LivingBuildingModule(building, b.get("beds").getAsInt()));
                if (b.has("visitors")) building.addModule(new TavernBuildingModule(b.get("visitors").getAsInt()));
                buildings.put(pos(b, "pos"), building);
            }
            for (JsonElement pe : list(c, "citizens")) {
                JsonObject p = pe.getAsJsonObject();
                ICitizenData citizen = colony.getCitizenManager().register(new ICitizenData(p.get("id").getAsInt(), colony,
                        p.has("inventory_slots") ? p.get("inventory_slots").getAsInt() : 27));
                citizen.setName(p.get("name").getAsString());
                citizen.setGender(flag(p, "female"));
                if (p.has("saturation")) citizen.setSaturation(p.get("saturation").getAsDouble());
                if (p.has("skills")) for (Map.Entry<String, JsonElement> s : p.getAsJsonObject("skills").entrySet())
                    citizen.getCitizenSkillHandler().setLevel(Skill.valueOf(s.getKey()), s.getValue().getAsInt());
                citizen.getCitizenDiseaseHandler().set(flag(p, "sick"), flag(p, "hurt"));
                if (p.has("mourning")) citizen.getCitizenMournHandler().mourn(p.get("mourning").getAsString());
                if (flag(p, "loaded")) {
                    AbstractEntityCitizen entity = new AbstractEntityCitizen(colony.getCenter());
                    if (p.has("health")) entity.setHealth(p.get("health").getAsFloat());
                    citizen.setEntity(entity);
                }
                if (p.has("work")) buildings.get(pos(p, "work")).getModule(IAssignsJob.class).assignCitizen(citizen);
                if (p.has("home")) buildings.get(pos(p, "home")).getModule(LivingBuildingModule.class).assignCitizen(citizen);
            }
            for (JsonElement re : list(c, "requests")) {
                JsonObject r = re.getAsJsonObject();
                ICitizenData citizen = colony.getCitizenManager().getCitizens().stream()
                        .filter(x -> x.getId() == r.get("citizen").getAsInt()).findFirst().orElseThrow();
                int count = r.get("count").getAsInt();
                Item item = BuiltInRegistries.ITEM.register(ResourceLocation.parse(r.get("item").getAsString()));
                IDeliverable deliverable = () -> count;
                citizen.getWorkBuilding().addRequest(citizen.getId(),
                        new IRequest<>(r.get("id").getAsString(), new ItemStack(item, count), deliverable));
            }
        }
        return pos(world, "player");
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static BlockPos pos(JsonObject o, String key) {
        JsonArray a = o.getAsJsonArray(key);
        return new BlockPos(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt());
    }
}
