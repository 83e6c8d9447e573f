// Stand-in for the IntelliJ platform's ComboBox (a JComboBox; the host is not available here).
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
    public ComboBox() {
        super();
    }

    public ComboBox(ComboBoxModel<E> model) {
        super(model);
    }

    public ComboBox(E[] items) {
        super(items);
    }
}
