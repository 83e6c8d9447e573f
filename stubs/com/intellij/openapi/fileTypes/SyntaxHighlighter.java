// Stand-in for the IntelliJ platform's SyntaxHighlighter (the host is not available here).
package com.intellij.openapi.fileTypes;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;

public interface SyntaxHighlighter {
    /** A fresh lexer whose tokens the editor paints. */
    Lexer getHighlightingLexer();

    /** The attribute keys of a token type, most general first; empty when the token is painted as plain text. */
    TextAttributesKey[] getTokenHighlights(IElementType tokenType);
}
