// Stand-in for the IntelliJ platform's TextFieldWithBrowseButton: a text field with a "..." button that opens a
// file chooser and puts the chosen path in the field (the host is not available here).
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.BorderLayout;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextFieldWithBrowseButton extends JPanel {
    private final JTextField textField;
    private final JButton button = new JButton("\u2026");

    public TextFieldWithBrowseButton() {
        this(new JTextField());
    }

    public TextFieldWithBrowseButton(JTextField field) {
        super(new BorderLayout(4, 0));
        this.textField = field;
        button.setToolTipText("Browse");
        button.getAccessibleContext().setAccessibleName("Browse");
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public JTextField getTextField() {
        return textField;
    }

    public JButton getButton() {
        return button;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public void addActionListener(java.awt.event.ActionListener listener) {
        button.addActionListener(listener);
    }

    /** The button opens a chooser on the field's current path and writes the chosen file's path back. */
    public void addBrowseFolderListener(Project project, FileChooserDescriptor descriptor) {
        button.addActionListener(e -> {
            String current = getText().trim();
            VirtualFile toSelect = current.isEmpty() ? null
                : StandardFileSystems.local().findFileByPath(current.replace(File.separatorChar, '/'));
            VirtualFile chosen = FileChooser.chooseFile(descriptor, this, project, toSelect);
            if (chosen != null) setText(chosen.getPath().replace('/', File.separatorChar));
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
