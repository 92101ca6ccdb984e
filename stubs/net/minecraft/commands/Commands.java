// Stand-in for Minecraft's command builder helpers.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

public final class Commands {
    private Commands() {}

    /**
     * Minecraft returns a LiteralArgumentBuilder here, and argument returns a
     * RequiredArgumentBuilder; this stub gives both as a plain ArgumentBuilder.
     */
    public static ArgumentBuilder<CommandSourceStack> literal(String name) {
        return new ArgumentBuilder<>(name, null);
    }

    public static <T> ArgumentBuilder<CommandSourceStack> argument(String name, ArgumentType<T> type) {
        return new ArgumentBuilder<>(name, type);
    }
}
