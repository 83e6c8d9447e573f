// Stand-in for the IntelliJ platform's JBTextField (a JTextField with a placeholder; the host is not available here).
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;
import java.awt.Graphics;
import javax.swing.JTextField;

public class JBTextField extends JTextField {
    private final StatusText emptyText = new StatusText(this);

    public JBTextField() {
        super();
    }

    public JBTextField(String text) {
        super(text);
    }

    public JBTextField(int columns) {
        super(columns);
    }

    public StatusText getEmptyText() {
        return emptyText;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getText().isEmpty() && (!isFocusOwner() || Boolean.TRUE.equals(getClientProperty(TextComponentEmptyText.SHOW_WHEN_FOCUSED)))) emptyText.paint(g, true);
    }
}
