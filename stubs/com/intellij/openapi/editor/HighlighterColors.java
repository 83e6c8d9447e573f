// Stand-in for the IntelliJ platform's HighlighterColors (the host is not available here), with the default
// colours of the light scheme.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

public interface HighlighterColors {
    TextAttributesKey TEXT = TextAttributesKey.createTextAttributesKey(
        "TEXT", new TextAttributes(Color.BLACK, Color.WHITE, null, null, Font.PLAIN));
    TextAttributesKey BAD_CHARACTER = TextAttributesKey.createTextAttributesKey(
        "BAD_CHARACTER", new TextAttributes(Color.RED, null, Color.RED, EffectType.WAVE_UNDERSCORE, Font.PLAIN));
}
