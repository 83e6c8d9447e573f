// Stand-in for the IntelliJ platform's ColorDescriptor (the host is not available here).
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.ColorKey;

public final class ColorDescriptor {
    public static final ColorDescriptor[] EMPTY_ARRAY = new ColorDescriptor[0];

    private final String displayName;
    private final ColorKey key;

    /**
     * No Kind argument here; IntelliJ's ColorDescriptor also takes whether the colour is
     * foreground or background.
     */
    public ColorDescriptor(String displayName, ColorKey key) {
        this.displayName = displayName;
        this.key = key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ColorKey getKey() {
        return key;
    }
}
