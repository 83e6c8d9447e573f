// Stand-in for the IntelliJ platform's facet editor tab (the host is not available here).
package com.intellij.facet.ui;

import javax.swing.JComponent;

/** One tab of a facet's settings: its screen, and apply/reset/isModified against the facet configuration. */
public abstract class FacetEditorTab {
    public abstract JComponent createComponent();

    public abstract String getDisplayName();

    public abstract boolean isModified();

    /**
     * The platform's apply may throw ConfigurationException; this one declares none.
     */
    public abstract void apply();

    public abstract void reset();

    public void disposeUIResources() {
    }
}
