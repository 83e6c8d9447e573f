// Stand-in for the Grammar-Kit runtime GeneratedParserUtilBase that generated parsers import (the Grammar-Kit
// library is not available here). Written from the calls DjangoTemplateParser makes: sections (frames) with
// modifiers, pinned sections closed as their element when incomplete, recovery predicates whose tokens are eaten
// into an error element, and "<expected> expected, got '<text>'" error elements.
package com.intellij.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.impl.PsiBuilderAdapter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class GeneratedParserUtilBase {

    /** A grammar rule or predicate: parses at the builder's position and tells whether it matched. */
    public interface Parser {
        boolean parse(PsiBuilder builder, int level);
    }

    public static final Parser TRUE_CONDITION = (builder, level) -> true;

    /** Plain section. */
    public static final int _NONE_ = 0;
    /** Section that is not wrapped again when its only content is an element of the same type. */
    public static final int _COLLAPSE_ = 0x1;
    /** Negative look-ahead: the section never consumes anything and reports no errors. */
    public static final int _NOT_ = 0x4;

    private static final int MAX_RECURSION_LEVEL = 1000;
    private static final int MAX_VARIANTS = 4096;
    private static final int MAX_NAMES_SHOWN = 12;

    /** The builder handed to the generated parser: the host builder plus the parse state of this runtime. */
    public static class Builder extends PsiBuilderAdapter {
        public final ErrorState state = new ErrorState();

        public Builder(PsiBuilder delegate) {
            super(delegate);
        }
    }

    public static final class ErrorState {
        final ArrayDeque<Frame> frames = new ArrayDeque<>();
        final List<Variant> variants = new ArrayList<>();
        int sequence;
        int predicateCount;
        String pendingMessage;
        int pendingDepth;
        int lastErrorOffset = -1;
    }

    private static final class Frame {
        final int offset;
        final int modifiers;
        final IElementType elementType;
        final String name;
        final int sequence;

        Frame(int offset, int modifiers, IElementType elementType, String name, int sequence) {
            this.offset = offset;
            this.modifiers = modifiers;
            this.elementType = elementType;
            this.name = name;
            this.sequence = sequence;
        }
    }

    /** Something the parser looked for at an offset and did not find. */
    private static final class Variant {
        final int offset;
        final String text;
        final int sequence;

        Variant(int offset, String text, int sequence) {
            this.offset = offset;
            this.text = text;
            this.sequence = sequence;
        }
    }

    /**
     * root, parser and extendsSets are ignored in this stub, while Grammar-Kit's runtime keeps
     * them in the adapted builder's state.
     */
    public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser, TokenSet[] extendsSets) {
        return builder instanceof Builder ? builder : new Builder(builder);
    }

    private static ErrorState state(PsiBuilder builder) {
        if (!(builder instanceof Builder)) throw new IllegalStateException("builder was not adapted with adapt_builder_");
        return ((Builder) builder).state;
    }

    // ---- tokens

    public static boolean nextTokenIs(PsiBuilder builder, IElementType token) {
        if (builder.getTokenType() == token) return true;
        addVariant(builder, state(builder), token.toString());
        return false;
    }

    public static boolean consumeToken(PsiBuilder builder, IElementType token) {
        if (builder.getTokenType() != token) {
            addVariant(builder, state(builder), token.toString());
            return false;
        }
        ErrorState state = state(builder);
        if (state.predicateCount == 0) flushError(builder, state);
        builder.advanceLexer();
        return true;
    }

    /** Consumes the tokens in order; once [pin] tokens matched, a missing one is reported and parsing goes on. */
    public static boolean consumeTokens(PsiBuilder builder, int pin, IElementType... tokens) {
        boolean pinned = false;
        for (int i = 0; i < tokens.length; i++) {
            if (consumeToken(builder, tokens[i])) {
                pinned |= pin > 0 && i + 1 >= pin;
            } else if (pinned) {
                report_error_(builder, false);
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /** Like consumeTokens, but an unpinned partial match is rolled back. */
    public static boolean parseTokens(PsiBuilder builder, int pin, IElementType... tokens) {
        ErrorState state = state(builder);
        if (state.predicateCount == 0) flushError(builder, state);
        PsiBuilder.Marker marker = builder.mark();
        int start = builder.rawTokenIndex();
        boolean result = consumeTokens(builder, pin, tokens);
        if (!result && builder.rawTokenIndex() != start) marker.rollbackTo();
        else marker.drop();
        return result;
    }

    public static int current_position_(PsiBuilder builder) {
        return builder.rawTokenIndex();
    }

    public static boolean empty_element_parsed_guard_(PsiBuilder builder, String funcName, int position) {
        if (position != builder.rawTokenIndex()) return true;
        builder.error("Empty element parsed in '" + funcName + "' at offset " + builder.getCurrentOffset());
        return false;
    }

    public static boolean recursion_guard_(PsiBuilder builder, int level, String funcName) {
        if (level <= MAX_RECURSION_LEVEL) return true;
        builder.error("Maximum recursion level (" + MAX_RECURSION_LEVEL + ") reached in '" + funcName + "'");
        return false;
    }

    /** Reports what was expected at the current position when [result] is false; parsing goes on either way. */
    public static boolean report_error_(PsiBuilder builder, boolean result) {
        ErrorState state = state(builder);
        if (!result && state.predicateCount == 0) reportError(builder, state);
        return true;
    }

    // ---- sections

    public static PsiBuilder.Marker enter_section_(PsiBuilder builder) {
        return enter_section_(builder, 0, _NONE_, null, null);
    }

    public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers) {
        return enter_section_(builder, level, modifiers, null, null);
    }

    public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, String frameName) {
        return enter_section_(builder, level, modifiers, null, frameName);
    }

    /**
     * Only _NOT_ changes how a section is entered or left here; Grammar-Kit's runtime also has
     * _LEFT_, _LEFT_INNER_, _AND_ and _UPPER_ sections, and its _NOT_ is 0x10, the value 0x4 being
     * its _LEFT_INNER_.
     */
    public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, IElementType elementType, String frameName) {
        ErrorState state = state(builder);
        if ((modifiers & _NOT_) != 0) state.predicateCount++;
        else if (state.predicateCount == 0) flushError(builder, state);
        state.frames.push(new Frame(builder.getCurrentOffset(), modifiers, elementType, frameName, state.sequence));
        return builder.mark();
    }

    public static void exit_section_(PsiBuilder builder, PsiBuilder.Marker marker, IElementType elementType, boolean result) {
        exit_section_(builder, 0, marker, elementType, result, false, null);
    }

    public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, boolean result, boolean pinned, Parser eatMore) {
        exit_section_(builder, level, marker, null, result, pinned, eatMore);
    }

    public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, IElementType elementType,
                                     boolean result, boolean pinned, Parser eatMore) {
        ErrorState state = state(builder);
        int depth = state.frames.size();
        Frame frame = state.frames.pop();
        IElementType type = elementType != null ? elementType : frame.elementType;

        if ((frame.modifiers & _NOT_) != 0) {
            marker.rollbackTo();
            state.predicateCount--;
            return;
        }
        if (!result && !pinned) {
            if (state.pendingMessage != null && state.pendingDepth >= depth) {
                state.pendingMessage = null;
                state.lastErrorOffset = -1;
            }
            marker.rollbackTo();
            if (frame.name != null && state.predicateCount == 0 && builder.getCurrentOffset() == frame.offset) {
                // What the section looked for at its start is summed up by its name.
                state.variants.removeIf(v -> v.offset == frame.offset && v.sequence > frame.sequence);
                state.variants.add(new Variant(frame.offset, frame.name, ++state.sequence));
            }
            return;
        }
        if (state.predicateCount == 0) {
            if (!result) reportError(builder, state);
            if (eatMore != null) recover(builder, state, level, eatMore);
            flushError(builder, state);
        }
        // _COLLAPSE_ is never checked, so a section carrying it is always closed as its element
        // type; Grammar-Kit's runtime instead drops the marker when its sole child already has
        // that type or one extending it.
        if (type == null) marker.drop();
        else marker.done(type);
    }

    // ---- errors and recovery

    private static void addVariant(PsiBuilder builder, ErrorState state, String text) {
        if (state.predicateCount > 0) return;
        int offset = builder.getCurrentOffset();
        if (state.variants.size() > MAX_VARIANTS) state.variants.removeIf(v -> v.offset < offset);
        state.variants.add(new Variant(offset, text, ++state.sequence));
    }

    /** Keeps one error per position; it is placed when the parser moves on, or wraps the tokens recovery eats. */
    private static void reportError(PsiBuilder builder, ErrorState state) {
        int offset = builder.getCurrentOffset();
        if (state.pendingMessage != null || state.lastErrorOffset == offset) return;
        state.pendingMessage = expectedMessage(builder, state);
        state.pendingDepth = state.frames.size();
        state.lastErrorOffset = offset;
    }

    private static void flushError(PsiBuilder builder, ErrorState state) {
        if (state.pendingMessage == null) return;
        String message = state.pendingMessage;
        state.pendingMessage = null;
        builder.error(message);
    }

    /** Eats tokens while the recovery predicate holds, into one error element. */
    private static void recover(PsiBuilder builder, ErrorState state, int level, Parser eatMore) {
        if (builder.eof() || !eatMore.parse(builder, level + 1)) return;
        String message = state.pendingMessage != null ? state.pendingMessage : expectedMessage(builder, state);
        state.pendingMessage = null;
        state.lastErrorOffset = builder.getCurrentOffset();
        PsiBuilder.Marker error = builder.mark();
        do {
            builder.advanceLexer();
        } while (!builder.eof() && eatMore.parse(builder, level + 1));
        error.error(message);
    }

    private static String expectedMessage(PsiBuilder builder, ErrorState state) {
        int offset = builder.getCurrentOffset();
        LinkedHashSet<String> expected = new LinkedHashSet<>();
        for (Variant variant : state.variants) {
            if (variant.offset == offset) expected.add(variant.text);
        }
        String text = builder.eof() ? null : builder.getTokenText();
        if (text != null && text.length() > 20) text = text.substring(0, 20) + "...";
        if (expected.isEmpty()) return text == null ? "Unexpected end of file" : "'" + text + "' unexpected";
        StringBuilder message = new StringBuilder();
        int index = 0;
        for (String name : expected) {
            if (index == MAX_NAMES_SHOWN) {
                message.append(" or ").append(expected.size() - index).append(" more");
                break;
            }
            if (index > 0) message.append(index == expected.size() - 1 ? " or " : ", ");
            message.append(name);
            index++;
        }
        message.append(" expected, ").append(text == null ? "unexpected end of file" : "got '" + text + "'");
        return message.toString();
    }
}
