// Stand-in for Brigadier's integer argument with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType {
    private IntegerArgumentType() {}

    public static ArgumentType<Integer> integer(int min) {
        return reader -> {
            // Brigadier also reads '.' and reports an empty number as an expected integer; here
            // only '-' and digits are read, and "" fails as an invalid integer.
            String s = reader.readWhile(c -> c == '-' || Character.isDigit(c));
            int value;
            try {
                value = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                throw new CommandSyntaxException("Invalid integer '" + s + "'");
            }
            if (value < min) throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
            return value;
        };
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }
}
