// Stand-in for the IntelliJ platform's ConfigurationException (a settings page refuses to apply; the host is not available here).
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
