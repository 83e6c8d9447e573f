// Stand-in for the Python plug-in's lexer (the host is not available here).
package com.jetbrains.python.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyTokenTypes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * Python tokens. A line break outside brackets that ends a line holding code is a STATEMENT_BREAK; other line
 * breaks, blank lines, indentation and backslash continuations are white space (the parser reads indentation
 * from the columns of the tokens). Strings keep prefix and quotes in one token; triple-quoted ones span lines.
 */
public class PythonLexer extends LexerBase {
    private CharSequence buffer = "";
    private int bufferEnd;
    private int tokenStart;
    private int tokenEnd;
    private IElementType tokenType;
    private int bracketDepth;
    private boolean lineHasCode;

    /**
     * In this stub, initialState is ignored, bracket depth and line state always restart at zero,
     * and getState always reports 0. The plug-in's flex-based lexer instead resumes from the state
     * it is given and reports its own state.
     */
    @Override
    public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
        this.buffer = buffer;
        this.bufferEnd = endOffset;
        this.tokenEnd = startOffset;
        this.bracketDepth = 0;
        this.lineHasCode = false;
        advance();
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public @Nullable IElementType getTokenType() {
        return tokenType;
    }

    @Override
    public int getTokenStart() {
        return tokenStart;
    }

    @Override
    public int getTokenEnd() {
        return tokenEnd;
    }

    @Override
    public @NotNull CharSequence getBufferSequence() {
        return buffer;
    }

    @Override
    public int getBufferEnd() {
        return bufferEnd;
    }

    private char at(int offset) {
        return offset < bufferEnd ? buffer.charAt(offset) : '\0';
    }

    @Override
    public void advance() {
        tokenStart = tokenEnd;
        if (tokenStart >= bufferEnd) {
            tokenType = null;
            return;
        }
        int pos = tokenStart;
        char c = at(pos);
        if (c == '\n' || c == '\r') {
            // Statement breaks come straight from this lexer here, and no indent or dedent tokens
            // are ever produced. The plug-in's lexer emits plain line-break tokens and leaves
            // statement breaks, indents and dedents to its indenting lexer.
            if (bracketDepth == 0 && lineHasCode) {
                lineHasCode = false;
                finish(pos + (c == '\r' && at(pos + 1) == '\n' ? 2 : 1), PyTokenTypes.STATEMENT_BREAK);
                return;
            }
        }
        if (c == ' ' || c == '\t' || c == '\f' || c == '\\' || c == '\n' || c == '\r') {
            // blanks, backslash continuations and the line breaks that do not end a statement
            while (pos < bufferEnd) {
                char w = at(pos);
                if (w == ' ' || w == '\t' || w == '\f') {
                    pos++;
                } else if (w == '\\' && (at(pos + 1) == '\n' || at(pos + 1) == '\r')) {
                    pos += at(pos + 1) == '\r' && at(pos + 2) == '\n' ? 3 : 2;
                } else if ((w == '\n' || w == '\r') && !(bracketDepth == 0 && lineHasCode)) {
                    pos++;
                } else {
                    break;
                }
            }
            if (pos == tokenStart) {
                finish(pos + 1, PyTokenTypes.BAD_CHARACTER);
            } else {
                finish(pos, PyTokenTypes.WHITE_SPACE);
            }
            return;
        }
        if (c == '#') {
            while (pos < bufferEnd && at(pos) != '\n' && at(pos) != '\r') pos++;
            finish(pos, PyTokenTypes.END_OF_LINE_COMMENT);
            return;
        }
        lineHasCode = true;
        if (isIdentifierStart(c)) {
            while (pos < bufferEnd && isIdentifierPart(at(pos))) pos++;
            char next = at(pos);
            // A prefixed string, f-strings included, stays one STRING_LITERAL token in this stub.
            // The plug-in's lexer splits f-strings into separate start, text and end tokens and
            // lexes the embedded expressions as code.
            if ((next == '\'' || next == '"') && isStringPrefix(tokenStart, pos)) {
                finish(scanString(pos), PyTokenTypes.STRING_LITERAL);
                return;
            }
            IElementType keyword = PyTokenTypes.KEYWORDS.get(buffer.subSequence(tokenStart, pos).toString());
            finish(pos, keyword != null ? keyword : PyTokenTypes.IDENTIFIER);
            return;
        }
        if (c == '\'' || c == '"') {
            finish(scanString(pos), PyTokenTypes.STRING_LITERAL);
            return;
        }
        if (Character.isDigit(c) || (c == '.' && Character.isDigit(at(pos + 1)))) {
            scanNumber(pos);
            return;
        }
        for (Map.Entry<String, com.jetbrains.python.PyElementType> operator : PyTokenTypes.OPERATORS.entrySet()) {
            String text = operator.getKey();
            if (matches(pos, text)) {
                IElementType type = operator.getValue();
                if (PyTokenTypes.OPEN_BRACKETS.contains(type)) bracketDepth++;
                if (PyTokenTypes.CLOSE_BRACKETS.contains(type) && bracketDepth > 0) bracketDepth--;
                finish(pos + text.length(), type);
                return;
            }
        }
        finish(pos + 1, PyTokenTypes.BAD_CHARACTER);
    }

    private void finish(int end, IElementType type) {
        tokenEnd = Math.min(end, bufferEnd);
        tokenType = type;
    }

    private boolean matches(int pos, String text) {
        if (pos + text.length() > bufferEnd) return false;
        for (int i = 0; i < text.length(); i++) {
            if (buffer.charAt(pos + i) != text.charAt(i)) return false;
        }
        return true;
    }

    private static boolean isIdentifierStart(char c) {
        return c == '_' || Character.isLetter(c) || (c > 127 && Character.isUnicodeIdentifierStart(c));
    }

    private static boolean isIdentifierPart(char c) {
        return c == '_' || Character.isLetterOrDigit(c) || (c > 127 && Character.isUnicodeIdentifierPart(c));
    }

    /** r, u, b, f and the two-letter rb/br/fr/rf, in any case. */
    private boolean isStringPrefix(int start, int end) {
        String prefix = buffer.subSequence(start, end).toString().toLowerCase();
        return switch (prefix) {
            case "r", "u", "b", "f", "rb", "br", "fr", "rf" -> true;
            default -> false;
        };
    }

    /** Scans a string whose opening quote is at quoteStart; returns its end. */
    private int scanString(int quoteStart) {
        char quote = at(quoteStart);
        boolean triple = at(quoteStart + 1) == quote && at(quoteStart + 2) == quote;
        int pos = quoteStart + (triple ? 3 : 1);
        while (pos < bufferEnd) {
            char c = at(pos);
            if (c == '\\') {
                pos += 2;
                continue;
            }
            if (!triple && (c == '\n' || c == '\r')) return pos; // unterminated: ends with the line
            if (c == quote) {
                if (!triple) return pos + 1;
                if (at(pos + 1) == quote && at(pos + 2) == quote) return pos + 3;
            }
            pos++;
        }
        return bufferEnd;
    }

    private void scanNumber(int pos) {
        char c = at(pos);
        char x = Character.toLowerCase(at(pos + 1));
        if (c == '0' && (x == 'x' || x == 'o' || x == 'b')) {
            pos += 2;
            while (pos < bufferEnd && (Character.isLetterOrDigit(at(pos)) || at(pos) == '_')) pos++;
            finish(pos, PyTokenTypes.INTEGER_LITERAL);
            return;
        }
        boolean isFloat = false;
        pos = digits(pos);
        if (at(pos) == '.' && !(at(pos + 1) == '.' && at(pos + 2) == '.')) {
            isFloat = true;
            pos = digits(pos + 1);
        }
        char e = at(pos);
        if ((e == 'e' || e == 'E')
                && (Character.isDigit(at(pos + 1)) || ((at(pos + 1) == '+' || at(pos + 1) == '-') && Character.isDigit(at(pos + 2))))) {
            isFloat = true;
            pos = digits(pos + 2);
        }
        if (at(pos) == 'j' || at(pos) == 'J') {
            finish(pos + 1, PyTokenTypes.IMAGINARY_LITERAL);
            return;
        }
        if (at(pos) == 'l' || at(pos) == 'L') pos++;
        finish(pos, isFloat ? PyTokenTypes.FLOAT_LITERAL : PyTokenTypes.INTEGER_LITERAL);
    }

    private int digits(int pos) {
        while (pos < bufferEnd && (Character.isDigit(at(pos)) || at(pos) == '_')) pos++;
        return pos;
    }
}
