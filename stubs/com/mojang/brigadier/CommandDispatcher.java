// Stand-in for Brigadier's dispatcher: keeps the registered command trees and runs a typed line
// by walking them token by token.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(ArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        List<ArgumentBuilder<S>> candidates = roots;
        ArgumentBuilder<S> node = null;
        do {
            if (node != null) {
                if (reader.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace, found trailing text at position " + reader.getCursor());
                reader.setCursor(reader.getCursor() + 1);
            }
            ArgumentBuilder<S> matched = null;
            // Brigadier prefers a literal matching the word over argument nodes and skips a child
            // whose parse throws; this takes the first child in registration order that parses,
            // and one that throws ends the command.
            for (ArgumentBuilder<S> child : candidates) {
                if (child.parse(reader, context)) { matched = child; break; }
            }
            if (matched == null) throw new CommandSyntaxException(node == null
                    ? "Unknown command: " + input
                    : "Unknown or trailing argument at position " + reader.getCursor() + ": " + input);
            node = matched;
            candidates = node.getChildren();
        } while (reader.canRead());
        if (node.getCommand() == null) throw new CommandSyntaxException("Incomplete command, an argument is missing: " + input);
        return node.getCommand().run(context);
    }
}
