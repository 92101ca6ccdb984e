// Stand-in for the Minecraft server: its running flag, its overworld and its player list.
package net.minecraft.server;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();
    private final PlayerList playerList;
    private volatile boolean running = true;

    public MinecraftServer(PlayerList playerList) {
        this.playerList = playerList;
    }

    public boolean isRunning() {
        return running;
    }

    public void halt() {
        running = false;
    }

    public ServerLevel getLevel(ResourceLocation dimension) {
        // Only the overworld exists in this stub, so any other dimension gives null, whereas
        // Minecraft also has the nether and the end.
        return Level.OVERWORLD.equals(dimension) ? overworld : null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
