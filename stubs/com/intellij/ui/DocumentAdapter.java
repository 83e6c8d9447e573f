// Stand-in for the IntelliJ platform's DocumentAdapter (one callback for every change of a Swing document;
// the host is not available here).
package com.intellij.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class DocumentAdapter implements DocumentListener {
    protected abstract void textChanged(DocumentEvent e);

    @Override
    public final void insertUpdate(DocumentEvent e) {
        textChanged(e);
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        textChanged(e);
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        textChanged(e);
    }
}
