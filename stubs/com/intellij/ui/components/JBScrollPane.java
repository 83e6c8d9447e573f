// Stand-in for the IntelliJ platform's JBScrollPane (the host is not available here).
package com.intellij.ui.components;

import java.awt.Component;
import javax.swing.JScrollPane;

public class JBScrollPane extends JScrollPane {
    public JBScrollPane() {
        super();
    }

    public JBScrollPane(Component view) {
        super(view);
        getVerticalScrollBar().setUnitIncrement(16);
    }
}
