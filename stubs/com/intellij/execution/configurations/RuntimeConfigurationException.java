// Stand-in for the IntelliJ platform's RuntimeConfigurationException / ...Error (a run configuration's check fails;
// the host is not available here).
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

public class RuntimeConfigurationException extends ConfigurationException {
    public RuntimeConfigurationException(String message) {
        super(message);
    }
}
