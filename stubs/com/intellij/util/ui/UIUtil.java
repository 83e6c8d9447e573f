// Stand-in for the IntelliJ platform's UIUtil (the host is not available here).
package com.intellij.util.ui;

import javax.swing.Icon;
import javax.swing.UIManager;

public final class UIUtil {
    private UIUtil() {
    }

    /** The look and feel's error icon, as message dialogs show it. */
    public static Icon getErrorIcon() {
        return UIManager.getIcon("OptionPane.errorIcon");
    }
}
