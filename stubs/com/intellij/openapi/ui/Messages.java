// Stand-in for the IntelliJ platform's Messages (modal message boxes, here JOptionPane; the host is not available
// here). Without a display the message goes to stderr.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import javax.swing.JOptionPane;

public final class Messages {
    private Messages() {
    }

    /**
     * The project is ignored here. IntelliJ parents the dialog to that project's window.
     */
    public static void showErrorDialog(Project project, String message, String title) {
        show(message, title, JOptionPane.ERROR_MESSAGE);
    }

    private static void show(String message, String title, int type) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(title + ": " + message);
            return;
        }
        JOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), message, title, type);
    }
}
