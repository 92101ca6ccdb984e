package ru.raldetro.shedcolony;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Chat lines for every player on the server. */
public final class ShedChat {
    private ShedChat() {}

    /** Sends {@code msg} to every player as a system message; does nothing while no server runs. */
    public static void broadcast(String msg) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        server.getPlayerList().broadcastSystemMessage(Component.literal(msg), false);
    }
}
