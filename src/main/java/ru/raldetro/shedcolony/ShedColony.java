package ru.raldetro.shedcolony;

import com.google.gson.JsonObject;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Mod entry point: wires server lifecycle and tick events to the
 * transport, reporter and inbound actions.
 */
@Mod(ShedColony.MODID)
public class ShedColony {
	public static final String MODID = "shedcolony";
	private static final Logger LOGGER = LogUtils.getLogger();

	public ShedColony(IEventBus modEventBus, ModContainer modContainer) {
		// The @SubscribeEvent handlers in this class are instance methods, so they fire only
		// because this instance is registered on the game event bus.
		NeoForge.EVENT_BUS.register(this);
		LOGGER.info("[shedcolony] mod constructed");
	}

	@SubscribeEvent
	public void onServerStarting(ServerStartingEvent event) {
		LOGGER.info("[shedcolony] server starting");
	}

	@SubscribeEvent
	public void onServerStarted(ServerStartedEvent event) {
		// Prove access to the MineColonies core singleton and log basic colony stats.
		List<IColony> colonies = IColonyManager.getInstance().getAllColonies();
		LOGGER.info("[shedcolony] MineColonies reachable — {} colony(ies) found", colonies.size());
		for (IColony colony : colonies) {
			LOGGER.info("[shedcolony]   colony #{} '{}' — {} citizens",
					colony.getID(), colony.getName(), colony.getCitizenManager().getCurrentCitizenCount());
		}
		// Restore persisted state, tag existing viewer colonists, start the transport + reporter.
		ShedSeen.load();
		ShedOwnership.load();
		int tagged = ColonyOps.applyViewerTags();
		if (tagged > 0) {
			LOGGER.info("[shedcolony] tagged {} existing viewer colonist(s) with {}", tagged, ColonyOps.VIEWER_TAG);
		}
		// Fresh start: reset the reporter snapshot before the transport starts.
		ShedReporter.resetSnapshot();
		// The transport starts last, once persisted state and the reporter snapshot are in place.
		ShedNet.start(event.getServer(), ShedConfig.load());
	}

	@SubscribeEvent
	public void onRegisterCommands(RegisterCommandsEvent event) {
		ShedCommands.register(event.getDispatcher());
	}

	@SubscribeEvent
	public void onServerStopping(ServerStoppingEvent event) {
		ShedNet.stop();
	}

	@SubscribeEvent
	public void onServerTick(ServerTickEvent.Post event) {
		// While the transport is down, both inbound handling and reporting are skipped.
		if (!event.getServer().isRunning() || !ShedNet.isRunning()) return;
		// Inbound: cap actions per tick so a backlog can never stall the tick.
		int budget = 16;
		// budget-- is tested before polling, so after 16 actions the queue is not polled again
		// this tick. At 20 ticks per second that caps inbound handling at 320 actions per second.
		for (JsonObject action; budget-- > 0 && (action = ShedNet.pollInbound()) != null; ) {
			ShedActions.execute(event.getServer(), action);
		}
		// Outbound: reporter tick.
		ShedReporter.tick();
	}
}
