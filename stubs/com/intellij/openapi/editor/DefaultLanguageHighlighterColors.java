// Stand-in for the IntelliJ platform's DefaultLanguageHighlighterColors (the host is not available here), with the
// default colours of the light scheme; keys without colours fall back to plain text.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

public interface DefaultLanguageHighlighterColors {
    TextAttributesKey IDENTIFIER = TextAttributesKey.createTextAttributesKey("DEFAULT_IDENTIFIER", HighlighterColors.TEXT);
    TextAttributesKey OPERATION_SIGN = TextAttributesKey.createTextAttributesKey("DEFAULT_OPERATION_SIGN", HighlighterColors.TEXT);
    /**
     * These keys carry fixed colours and fonts here, where the platform takes them from the active
     * colour scheme.
     */
    TextAttributesKey BRACES = TextAttributesKey.createTextAttributesKey(
        "DEFAULT_BRACES", new TextAttributes(new Color(0x00, 0x80, 0x80), null, null, null, Font.BOLD));
    TextAttributesKey KEYWORD = TextAttributesKey.createTextAttributesKey(
        "DEFAULT_KEYWORD", new TextAttributes(new Color(0x00, 0x33, 0xB3), null, null, null, Font.BOLD));
    TextAttributesKey STRING = TextAttributesKey.createTextAttributesKey(
        "DEFAULT_STRING", new TextAttributes(new Color(0x06, 0x7D, 0x17), null, null, null, Font.PLAIN));
    TextAttributesKey NUMBER = TextAttributesKey.createTextAttributesKey(
        "DEFAULT_NUMBER", new TextAttributes(new Color(0x17, 0x50, 0xEB), null, null, null, Font.PLAIN));
    TextAttributesKey BLOCK_COMMENT = TextAttributesKey.createTextAttributesKey(
        "DEFAULT_BLOCK_COMMENT", new TextAttributes(new Color(0x8C, 0x8C, 0x8C), null, null, null, Font.ITALIC));
}
