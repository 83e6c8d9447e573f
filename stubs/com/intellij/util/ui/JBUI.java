// Stand-in for the IntelliJ platform's JBUI (scaled borders, fonts and sizes; the host is not available here,
// the scale is 1).
package com.intellij.util.ui;

import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

public final class JBUI {
    private JBUI() {
    }

    /**
     * Returns size unchanged, whereas the platform's JBUI.scale multiplies it by the IDE's user
     * scale factor.
     */
    public static int scale(int size) {
        return size;
    }

    public static final class Borders {
        private Borders() {
        }

        public static Border empty() {
            return BorderFactory.createEmptyBorder();
        }

        public static Border empty(int offset) {
            return BorderFactory.createEmptyBorder(offset, offset, offset, offset);
        }

        public static Border empty(int top, int left, int bottom, int right) {
            return BorderFactory.createEmptyBorder(top, left, bottom, right);
        }
    }

    public static final class Fonts {
        private Fonts() {
        }

        public static Font label() {
            Font font = UIManager.getFont("Label.font");
            return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 13);
        }

        public static Font smallFont() {
            Font font = label();
            return font.deriveFont(Math.max(font.getSize2D() - 2f, 9f));
        }
    }
}
