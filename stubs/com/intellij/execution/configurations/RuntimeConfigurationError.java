// Stand-in for the IntelliJ platform's RuntimeConfigurationError (a check error that prevents running; the host is
// not available here).
package com.intellij.execution.configurations;

public class RuntimeConfigurationError extends RuntimeConfigurationException {
    public RuntimeConfigurationError(String message) {
        super(message);
    }
}
