// Stand-in for Brigadier's string arguments: a single word, or a quoted string.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {
    private StringArgumentType() {}

    public static ArgumentType<String> word() {
        return StringReader::readUnquotedString;
    }

    public static ArgumentType<String> string() {
        return StringReader::readString;
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
