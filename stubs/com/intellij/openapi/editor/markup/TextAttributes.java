// Stand-in for the IntelliJ platform's TextAttributes (the host is not available here); it replaces the core's
// trimmed class, which cannot be given colours.
package com.intellij.openapi.editor.markup;

import java.awt.Color;
import java.util.Objects;

public class TextAttributes implements Cloneable {
    public static final TextAttributes ERASE_MARKER = new TextAttributes();

    /**
     * The fields are final and this stub has no setters, whereas the platform's TextAttributes can
     * be changed after it is built through setters such as setForegroundColor.
     */
    private final Color foregroundColor;
    private final Color backgroundColor;
    private final Color effectColor;
    private final EffectType effectType;
    private final int fontType;

    public TextAttributes() {
        this(null, null, null, null, 0);
    }

    /** [fontType] takes java.awt.Font.PLAIN, BOLD, ITALIC or BOLD | ITALIC. */
    public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor, EffectType effectType, int fontType) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.effectColor = effectColor;
        this.effectType = effectType;
        this.fontType = fontType;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getEffectColor() {
        return effectColor;
    }

    /**
     * This stub always gives null, unlike the platform's TextAttributes, which returns the error
     * stripe colour it holds.
     */
    public Color getErrorStripeColor() {
        return null;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public int getFontType() {
        return fontType;
    }

    @Override
    public TextAttributes clone() {
        return new TextAttributes(foregroundColor, backgroundColor, effectColor, effectType, fontType);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TextAttributes)) return false;
        TextAttributes that = (TextAttributes) other;
        return Objects.equals(foregroundColor, that.foregroundColor) && Objects.equals(backgroundColor, that.backgroundColor)
            && Objects.equals(effectColor, that.effectColor) && effectType == that.effectType && fontType == that.fontType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(foregroundColor, backgroundColor, effectColor, effectType, fontType);
    }

    @Override
    public String toString() {
        return "TextAttributes[" + foregroundColor + "," + backgroundColor + "," + effectColor + "," + effectType + "," + fontType + "]";
    }
}
