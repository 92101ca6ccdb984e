// Stand-in for Brigadier's command tree builders: one node of the tree, either a literal word or a
// named argument of some type, with its requirement, its command and its children.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ArgumentBuilder<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Predicate<S> requirement = s -> true;
    private Command<S> command;

    /** A literal node when {@code type} is null, else an argument node parsed by {@code type}. */
    public ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public ArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public List<ArgumentBuilder<S>> getChildren() {
        return children;
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * Reads this node from the reader: true if it matched (an argument's value goes into the
     * context), false with the cursor left as it was if it didn't. A bad argument value throws.
     */
    public boolean parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        if (!requirement.test(context.getSource())) return false;
        int start = reader.getCursor();
        if (type == null) {
            if (reader.readWhile(c -> c != ' ').equals(name)) return true;
            reader.setCursor(start);
            return false;
        }
        context.putArgument(name, type.parse(reader));
        return true;
    }
}
