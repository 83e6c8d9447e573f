// Stand-in for the IntelliJ platform's JBColor (a colour with a light and a dark variant; the host is not
// available here, the light variant is used).
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    public static final JBColor RED = new JBColor(Color.red, new Color(255, 100, 100));
    public static final JBColor GRAY = new JBColor(Color.gray, Color.gray);
    public static final JBColor GREEN = new JBColor(new Color(0x357A38), new Color(0x6AAB73));

    private final Color dark;

    public JBColor(int rgb, int darkRgb) {
        super(rgb);
        this.dark = new Color(darkRgb);
    }

    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), true);
        this.dark = dark;
    }

    public Color getDarkVariant() {
        return dark;
    }
}
