// Stand-in for the IntelliJ platform's RawCommandLineEditor (a one-line editor of command-line text; the host is not
// available here). Plain Swing around a JBTextField.
package com.intellij.ui;

import com.intellij.ui.components.JBTextField;
import java.awt.BorderLayout;
import javax.swing.JPanel;

public class RawCommandLineEditor extends JPanel {
    private final JBTextField field = new JBTextField();

    public RawCommandLineEditor() {
        super(new BorderLayout());
        add(field, BorderLayout.CENTER);
    }

    public JBTextField getEditorField() {
        return field;
    }

    public JBTextField getTextField() {
        return field;
    }

    public String getText() {
        return field.getText();
    }

    public void setText(String text) {
        field.setText(text == null ? "" : text);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        field.setToolTipText(text);
    }
}
