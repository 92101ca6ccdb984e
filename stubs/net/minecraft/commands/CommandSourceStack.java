// Stand-in for Minecraft's command source: the player who typed the command, with its permission
// level; what the command sends back goes to the console.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;
    private final Consumer<String> console;

    public CommandSourceStack(ServerPlayer player, int permissionLevel, Consumer<String> console) {
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.console = console;
    }

    /** True when the player's level (4 for an operator, 0 for any other player) reaches {@code level}. */
    public boolean hasPermission(int level) {
        return permissionLevel >= level;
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
