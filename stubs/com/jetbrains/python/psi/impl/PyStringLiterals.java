// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

/** Reading one string token: its prefix, the range of its content and its decoded value. */
public final class PyStringLiterals {
    private PyStringLiterals() {
    }

    public static @NotNull String prefix(@NotNull String token) {
        int i = 0;
        while (i < token.length() && Character.isLetter(token.charAt(i))) i++;
        return token.substring(0, i);
    }

    /** The content between the quotes (an unterminated string runs to its end). */
    public static @NotNull TextRange contentRange(@NotNull String token) {
        int start = prefix(token).length();
        if (start >= token.length()) return new TextRange(start, start);
        String quote = String.valueOf(token.charAt(start));
        String delimiter = token.startsWith(quote.repeat(3), start) ? quote.repeat(3) : quote;
        int contentStart = start + delimiter.length();
        int contentEnd = token.length();
        if (contentEnd - delimiter.length() >= contentStart && token.endsWith(delimiter)) contentEnd -= delimiter.length();
        return new TextRange(contentStart, contentEnd);
    }

    public static @NotNull String decode(@NotNull String token) {
        String prefix = prefix(token).toLowerCase();
        String content = contentRange(token).substring(token);
        if (prefix.contains("r")) return content;
        StringBuilder value = new StringBuilder(content.length());
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (c != '\\' || i + 1 >= content.length()) {
                value.append(c);
                continue;
            }
            char e = content.charAt(++i);
            switch (e) {
                case '\n' -> { }
                case '\r' -> {
                    if (i + 1 < content.length() && content.charAt(i + 1) == '\n') i++;
                }
                case 'n' -> value.append('\n');
                case 't' -> value.append('\t');
                case 'r' -> value.append('\r');
                case 'a' -> value.append('\u0007');
                case 'b' -> value.append('\b');
                case 'f' -> value.append('\f');
                case 'v' -> value.append('\u000b');
                case '\\', '\'', '"' -> value.append(e);
                case 'x' -> i = appendCode(content, i, 2, value);
                case 'u' -> i = prefix.contains("b") ? appendRaw(value, e, i) : appendCode(content, i, 4, value);
                case 'U' -> i = prefix.contains("b") ? appendRaw(value, e, i) : appendCode(content, i, 8, value);
                default -> {
                    if (e >= '0' && e <= '7') {
                        int end = i;
                        while (end < content.length() && end < i + 3 && content.charAt(end) >= '0' && content.charAt(end) <= '7') end++;
                        value.append((char) Integer.parseInt(content.substring(i, end), 8));
                        i = end - 1;
                    } else {
                        value.append('\\').append(e);
                    }
                }
            }
        }
        return value.toString();
    }

    private static int appendRaw(StringBuilder value, char escape, int index) {
        value.append('\\').append(escape);
        return index;
    }

    /** Appends the character of the hex code after index; returns the index of the code's last digit. */
    private static int appendCode(String content, int index, int digits, StringBuilder value) {
        int end = index + 1 + digits;
        if (end > content.length()) {
            value.append('\\').append(content.charAt(index));
            return index;
        }
        try {
            value.appendCodePoint(Integer.parseInt(content.substring(index + 1, end), 16));
            return end - 1;
        } catch (IllegalArgumentException e) {
            value.append('\\').append(content.charAt(index));
            return index;
        }
    }
}
