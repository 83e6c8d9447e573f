// Stand-in for the IntelliJ platform's ShowSettingsUtil (the host is not available here): shows one settings page
// in a modal window with OK, Apply and Cancel, as the IDE's Settings dialog does for a page.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ShowSettingsUtil {
    private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

    public static ShowSettingsUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the page (createComponent, then reset) and waits until the window is closed. Apply and OK call
     * {@link Configurable#apply()} and then save the project ({@link Project#save()}); Apply is enabled while the
     * page reports {@link Configurable#isModified()}. Closing the window disposes the page's UI.
     * Answers whether the window was closed with OK. Must be called on the Swing thread.
     */
    public boolean editConfigurable(Project project, Configurable configurable) {
        if (!SwingUtilities.isEventDispatchThread()) {
            boolean[] result = new boolean[1];
            try {
                SwingUtilities.invokeAndWait(() -> result[0] = editConfigurable(project, configurable));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return result[0];
        }
        JDialog dialog = new JDialog((java.awt.Frame) null, configurable.getDisplayName(), true);
        dialog.setName("settings:" + (configurable instanceof SearchableConfigurable s ? s.getId() : configurable.getDisplayName()));
        JComponent component = configurable.createComponent();
        configurable.reset();
        JComponent content = configurable instanceof Configurable.NoScroll ? component : new JScrollPane(component);

        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        JButton apply = new JButton("Apply");
        boolean[] accepted = new boolean[1];
        ok.addActionListener(e -> {
            if (applyAndSave(project, configurable)) {
                accepted[0] = true;
                dialog.dispose();
            }
        });
        cancel.addActionListener(e -> dialog.dispose());
        apply.addActionListener(e -> applyAndSave(project, configurable));
        Timer modifiedPoll = new Timer(300, e -> apply.setEnabled(isModified(configurable)));
        modifiedPoll.setInitialDelay(0);
        modifiedPoll.start();

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        buttons.add(apply);
        JPanel root = new JPanel(new BorderLayout());
        root.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        root.add(content, BorderLayout.CENTER);
        root.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(root);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                modifiedPoll.stop();
                configurable.disposeUIResources();
            }
        });
        dialog.pack();
        Dimension size = dialog.getSize();
        dialog.setSize(Math.max(size.width, 760), Math.max(size.height, 560));
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        return accepted[0];
    }

    private static boolean isModified(Configurable configurable) {
        try {
            return configurable.isModified();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean applyAndSave(Project project, Configurable configurable) {
        try {
            configurable.apply();
        } catch (ConfigurationException e) {
            Messages.showErrorDialog(project, e.getMessage(), configurable.getDisplayName());
            return false;
        }
        if (project != null) project.save();
        return true;
    }
}
