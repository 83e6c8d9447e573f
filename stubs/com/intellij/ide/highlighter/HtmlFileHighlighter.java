// Stand-in for the IntelliJ platform's HTML syntax highlighter (the host's HTML support is not available here).
// A plain one: its lexer splits HTML into markup ("<...>") and text, and both are painted with one key.
package com.intellij.ide.highlighter;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;

import java.awt.Color;
import java.awt.Font;

public class HtmlFileHighlighter extends SyntaxHighlighterBase {
    public static final IElementType HTML_MARKUP = new IElementType("HTML_MARKUP", HTMLLanguage.INSTANCE);
    public static final IElementType HTML_TEXT = new IElementType("HTML_TEXT", HTMLLanguage.INSTANCE);

    /**
     * One fixed navy colour for all HTML, where the platform's highlighter maps each kind of HTML
     * token to its own colour key.
     */
    public static final TextAttributesKey HTML_CODE = TextAttributesKey.createTextAttributesKey(
        "HTML_CODE", new TextAttributes(new Color(0x00, 0x00, 0x80), null, null, null, Font.PLAIN));

    private static final TextAttributesKey[] HTML_KEYS = {HTML_CODE};

    /**
     * The platform's HTML highlighter lexes tag names, attribute names and values, entities and
     * comments as separate XML tokens; this stub's lexer gives only HTML_MARKUP and HTML_TEXT.
     */
    @Override
    public Lexer getHighlightingLexer() {
        return new HtmlLexer();
    }

    @Override
    public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
        return tokenType == HTML_MARKUP || tokenType == HTML_TEXT ? HTML_KEYS : TextAttributesKey.EMPTY_ARRAY;
    }

    /** Markup runs from '<' to the next '>' (or the end); text runs up to the next '<'. */
    private static final class HtmlLexer extends LexerBase {
        private CharSequence buffer;
        private int end;
        private int tokenStart;
        private int tokenEnd;

        @Override
        public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
            this.buffer = buffer;
            this.end = endOffset;
            this.tokenEnd = startOffset;
            advance();
        }

        @Override
        public int getState() {
            return 0;
        }

        @Override
        public IElementType getTokenType() {
            if (tokenStart >= tokenEnd) return null;
            return buffer.charAt(tokenStart) == '<' ? HTML_MARKUP : HTML_TEXT;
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
        public void advance() {
            tokenStart = tokenEnd;
            if (tokenStart >= end) return;
            int i = tokenStart;
            if (buffer.charAt(i) == '<') {
                while (i < end && buffer.charAt(i) != '>') i++;
                if (i < end) i++;
            } else {
                while (i < end && buffer.charAt(i) != '<') i++;
            }
            tokenEnd = i;
        }

        @Override
        public CharSequence getBufferSequence() {
            return buffer;
        }

        @Override
        public int getBufferEnd() {
            return end;
        }
    }
}
