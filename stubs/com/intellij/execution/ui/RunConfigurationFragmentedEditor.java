// Stand-in for the IntelliJ platform's RunConfigurationFragmentedEditor (a run configuration editor made of
// fragments; the host is not available here). Plain Swing: one row per fragment (its name, then its component,
// its hint below), a titled line where the group changes, tags as check boxes.
package com.intellij.execution.ui;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public abstract class RunConfigurationFragmentedEditor<Settings extends RunConfiguration> extends SettingsEditor<Settings> {
    private final Settings runConfiguration;
    private List<SettingsEditorFragment<Settings, ?>> fragments;

    protected RunConfigurationFragmentedEditor(Settings runConfiguration) {
        this.runConfiguration = runConfiguration;
    }

    protected abstract List<SettingsEditorFragment<Settings, ?>> createRunFragments();

    public final List<SettingsEditorFragment<Settings, ?>> getFragments() {
        if (fragments == null) fragments = new ArrayList<>(createRunFragments());
        return fragments;
    }

    @Override
    protected void resetEditorFrom(Settings settings) {
        for (SettingsEditorFragment<Settings, ?> fragment : getFragments()) fragment.resetFrom(settings);
    }

    @Override
    protected void applyEditorTo(Settings settings) throws ConfigurationException {
        for (SettingsEditorFragment<Settings, ?> fragment : getFragments()) fragment.applyTo(settings);
    }

    @Override
    protected JComponent createEditor() {
        JPanel panel = new JPanel(new GridBagLayout());
        int y = 0;
        String group = null;
        // Every fragment gets a row, whatever its removability or initial selection; in the
        // platform, a removable fragment that is not selected stays hidden until it is picked from
        // the Modify options menu.
        for (SettingsEditorFragment<Settings, ?> fragment : getFragments()) {
            if (fragment.getGroup() != null && !Objects.equals(fragment.getGroup(), group)) {
                group = fragment.getGroup();
                JPanel title = new JPanel(new GridBagLayout());
                JLabel label = new JLabel(group);
                label.setFont(label.getFont().deriveFont(Font.BOLD));
                title.add(label, constraints(0, 0, 0));
                GridBagConstraints line = constraints(1, 0, 1);
                line.insets = new Insets(0, 6, 0, 0);
                title.add(new JSeparator(), line);
                GridBagConstraints c = constraints(0, y++, 1);
                c.gridwidth = 2;
                c.insets = new Insets(10, 0, 4, 0);
                panel.add(title, c);
            }
            JComponent component = fragment.getComponent();
            // A tag is always on screen as a check box in the second column, while the platform
            // shows a tag only when its option is on, as a small button that removes it.
            if (fragment.isTag()) {
                GridBagConstraints c = constraints(1, y++, 1);
                panel.add(component, c);
            } else {
                GridBagConstraints labelConstraints = constraints(0, y, 0);
                labelConstraints.insets = new Insets(3, 0, 3, 8);
                labelConstraints.fill = GridBagConstraints.NONE;
                panel.add(new JLabel(fragment.getName() + ":"), labelConstraints);
                panel.add(component, constraints(1, y++, 1));
            }
            if (fragment.getHint() != null && !fragment.isTag()) {
                JLabel hint = new JLabel(fragment.getHint());
                hint.setForeground(Color.GRAY);
                hint.setFont(hint.getFont().deriveFont(hint.getFont().getSize2D() - 1f));
                GridBagConstraints c = constraints(1, y++, 1);
                c.insets = new Insets(0, 2, 4, 0);
                panel.add(hint, c);
            }
        }
        GridBagConstraints filler = constraints(0, y, 1);
        filler.weighty = 1;
        panel.add(new JPanel(), filler);
        resetEditorFrom(runConfiguration);
        return panel;
    }

    private static GridBagConstraints constraints(int x, int y, double weightX) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.weightx = weightX;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(3, 0, 3, 0);
        return c;
    }
}
