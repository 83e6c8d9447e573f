// Stand-in for the IntelliJ platform's AnActionButtonRunnable (what a ToolbarDecorator button does; the host
// is not available here). The argument is the pressed toolbar button.
package com.intellij.ui;

import javax.swing.JComponent;

@FunctionalInterface
public interface AnActionButtonRunnable {
    /**
     * The platform passes an AnActionButton here.
     */
    void run(JComponent button);
}
