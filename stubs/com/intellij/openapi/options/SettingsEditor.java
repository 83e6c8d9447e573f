// Stand-in for the IntelliJ platform's SettingsEditor (a Swing editor of some settings object: reset from it,
// apply to it; the host is not available here).
package com.intellij.openapi.options;

import javax.swing.JComponent;

public abstract class SettingsEditor<Settings> {
    private JComponent component;

    public final JComponent getComponent() {
        if (component == null) component = createEditor();
        return component;
    }

    public final void resetFrom(Settings settings) {
        getComponent();
        resetEditorFrom(settings);
    }

    public final void applyTo(Settings settings) throws ConfigurationException {
        getComponent();
        applyEditorTo(settings);
    }

    protected abstract void resetEditorFrom(Settings settings);

    protected abstract void applyEditorTo(Settings settings) throws ConfigurationException;

    protected abstract JComponent createEditor();
}
