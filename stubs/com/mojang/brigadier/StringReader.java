// Stand-in for Brigadier's input reader: a cursor over the typed command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.IntPredicate;

public final class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    /** Reads the longest run of characters that {@code allowed} accepts (possibly empty). */
    public String readWhile(IntPredicate allowed) {
        int start = cursor;
        while (canRead() && allowed.test(peek())) cursor++;
        return string.substring(start, cursor);
    }

    /** A run of letters, digits and {@code _ - . +}; empty is refused. */
    public String readUnquotedString() throws CommandSyntaxException {
        String s = readWhile(c -> Character.isLetterOrDigit(c) || "_-.+".indexOf(c) >= 0);
        if (s.isEmpty()) throw new CommandSyntaxException("Expected a word at position " + cursor);
        return s;
    }

    /** A {@code "quoted string"} (backslash escapes the next character) or an unquoted word. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') return readUnquotedString();
        StringBuilder out = new StringBuilder();
        for (cursor++; canRead(); cursor++) {
            char c = peek();
            if (c == '"') { cursor++; return out.toString(); }
            if (c == '\\' && cursor + 1 < string.length()) c = string.charAt(++cursor);
            out.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }
}
