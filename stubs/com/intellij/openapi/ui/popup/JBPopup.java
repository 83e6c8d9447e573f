// Stand-in for the IntelliJ platform's JBPopup (the host is not available here): a small undecorated window.
package com.intellij.openapi.ui.popup;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;

public class JBPopup {
    private final String title;
    private final JComponent content;
    private final JComponent focus;
    private JDialog dialog;

    JBPopup(String title, JComponent content, JComponent focus) {
        this.title = title;
        this.content = content;
        this.focus = focus;
    }

    /** Shows the popup centred on the focused window (modal: returns once it is closed). */
    public void showInFocusCenter() {
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        dialog = new JDialog(owner, title == null ? "" : title, JDialog.ModalityType.APPLICATION_MODAL);
        JPanel panel = new JPanel(new BorderLayout());
        if (title != null) panel.add(new JLabel(title), BorderLayout.NORTH);
        panel.add(new JScrollPane(content), BorderLayout.CENTER);
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        if (focus != null) focus.requestFocusInWindow();
        dialog.setVisible(true);
    }

    public boolean isVisible() {
        return dialog != null && dialog.isVisible();
    }

    public void cancel() {
        if (dialog != null) dialog.dispose();
    }
}
