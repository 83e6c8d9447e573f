// Stand-in for the IntelliJ platform's Configurable (a settings page; the host is not available here).
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
    String getDisplayName();

    JComponent createComponent();

    boolean isModified();

    void apply() throws ConfigurationException;

    default void reset() {
    }

    default void disposeUIResources() {
    }

    /** Marker: the page scrolls itself, the settings window must not wrap it in a scroll pane. */
    interface NoScroll {
    }
}
