// Stand-in for Minecraft's command source: the player who typed the command; what the command sends
// back goes to the console.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final Consumer<String> console;

    public CommandSourceStack(ServerPlayer player, Consumer<String> console) {
        this.player = player;
        this.console = console;
    }

    /** The stand-in's player is an operator, so every permission level is granted. */
    public boolean hasPermission(int level) {
        return true;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        console.accept(message.get().getString());
    }

    public void sendFailure(Component message) {
        console.accept(message.getString());
    }
}
