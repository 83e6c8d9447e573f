// Stand-in for the IntelliJ platform's ValidationInfo (a validation message for a component; the host is not
// available here).
package com.intellij.openapi.ui;

import javax.swing.JComponent;

public final class ValidationInfo {
    public final String message;
    public final JComponent component;
    public boolean warning;

    public ValidationInfo(String message, JComponent component) {
        this.message = message;
        this.component = component;
    }

    public ValidationInfo asWarning() {
        warning = true;
        return this;
    }

    @Override
    public String toString() {
        return (warning ? "Warning: " : "Error: ") + message;
    }
}
