// Stand-in for the IntelliJ platform's TextComponentEmptyText (the placeholder of a text field; the host is not
// available here).
package com.intellij.ui.components;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public final class TextComponentEmptyText {
    /** Client property: the placeholder stays visible while the empty field has the focus. */
    public static final String SHOW_WHEN_FOCUSED = "TextComponentEmptyText.showWhenFocused";

    private TextComponentEmptyText() {
    }

    /** The placeholder shows whenever the field is empty (focused or not) and hides as soon as it has text. */
    public static void setupPlaceholderVisibility(JTextComponent component) {
        component.putClientProperty(SHOW_WHEN_FOCUSED, Boolean.TRUE);
        component.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                component.repaint();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                component.repaint();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                component.repaint();
            }
        });
    }
}
