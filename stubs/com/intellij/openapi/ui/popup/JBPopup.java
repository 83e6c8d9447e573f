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
    private static volatile JBPopup lastShown;
    private java.util.List<?> items = java.util.List.of();
    private java.util.function.IntConsumer chooser;

    JBPopup(String title, JComponent content, JComponent focus) {
        this.title = title;
        this.content = content;
        this.focus = focus;
    }

    /** Shows the popup centred on the focused window (modal: returns once it is closed). */
    public void showInFocusCenter() {
        lastShown = this;
        // Without a screen nothing can be shown; the host (or a test) picks an item with choose().
        if (java.awt.GraphicsEnvironment.isHeadless()) return;
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        dialog = new JDialog(owner, title == null ? "" : title, JDialog.ModalityType.APPLICATION_MODAL);
        JPanel panel = new JPanel(new BorderLayout());
        if (title != null) panel.add(new JLabel(title), BorderLayout.NORTH);
        panel.add(new JScrollPane(content), BorderLayout.CENTER);
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        if (focus != null) focus.requestFocusInWindow();
        // Blocks until the popup closes, unlike IntelliJ's popups, which return from showing at
        // once.
        dialog.setVisible(true);
    }

    public boolean isVisible() {
        return dialog != null && dialog.isVisible();
    }

    /** The popup shown last (the one a headless host answers with choose()). */
    public static JBPopup getLastShown() {
        return lastShown;
    }

    void setItems(java.util.List<?> items, java.util.function.IntConsumer chooser) {
        this.items = items;
        this.chooser = chooser;
    }

    /** The items offered for choice, in order. */
    public java.util.List<?> getItems() {
        return items;
    }

    /** Chooses the item at [index], as a double click on it does. */
    public void choose(int index) {
        if (chooser != null) chooser.accept(index);
    }

    public void cancel() {
        if (lastShown == this) lastShown = null;
        if (dialog != null) dialog.dispose();
    }
}
