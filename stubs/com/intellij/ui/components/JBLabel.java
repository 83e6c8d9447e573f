// Stand-in for the IntelliJ platform's JBLabel: a JLabel whose text the user can copy (right click, Copy);
// the auto-wrapping setting is accepted but has no effect (the host is not available here).
package com.intellij.ui.components;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class JBLabel extends JLabel {
    public JBLabel() {
        super();
    }

    public JBLabel(String text) {
        super();
        setText(text);
    }

    public JBLabel setAllowAutoWrapping(boolean allowAutoWrapping) {
        return this;
    }

    /** A copyable label offers "Copy" on right click, putting its plain text on the clipboard. */
    public JBLabel setCopyable(boolean copyable) {
        if (copyable) {
            JPopupMenu menu = new JPopupMenu();
            JMenuItem copy = new JMenuItem("Copy");
            copy.addActionListener(e -> Toolkit.getDefaultToolkit().getSystemClipboard()
                .setContents(new StringSelection(getText()), null));
            menu.add(copy);
            setComponentPopupMenu(menu);
        } else {
            setComponentPopupMenu(null);
        }
        return this;
    }
}
