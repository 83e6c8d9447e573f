// Stand-in for the IntelliJ platform's TextFieldWithBrowseButton (a text field with a "..." button that opens a file
// chooser; the host is not available here). Plain Swing.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextFieldWithBrowseButton extends JPanel {
    private final JTextField textField;
    private final JButton button = new JButton("...");

    public TextFieldWithBrowseButton() {
        this(new JTextField());
    }

    public TextFieldWithBrowseButton(JTextField field) {
        super(new BorderLayout(4, 0));
        textField = field;
        add(textField, BorderLayout.CENTER);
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

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        textField.setToolTipText(text);
    }

    /** The button opens a chooser limited by [descriptor], starting at the current path; the choice fills the field. */
    public void addBrowseFolderListener(Project project, FileChooserDescriptor descriptor) {
        button.addActionListener(event -> {
            String current = getText().trim();
            VirtualFile toSelect = current.isEmpty() ? null : StandardFileSystems.local().findFileByPath(current.replace('\\', '/'));
            VirtualFile chosen = FileChooser.chooseFile(descriptor, this, project, toSelect);
            if (chosen != null) setText(chosen.getPath());
        });
    }
}
