// Stand-in for Minecraft's player list: a broadcast system message is printed to the console.
package net.minecraft.server.players;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class PlayerList {
    private final Consumer<String> console;

    public PlayerList(Consumer<String> console) {
        this.console = console;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        console.accept("[chat] " + message.getString());
    }
}
