// Stand-in for Brigadier's parse failure: its message says what was wrong with the typed command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
