// Stand-in for the IntelliJ platform's RunnerAndConfigurationSettings (a run configuration as the project's run list
// keeps it; the host is not available here).
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

/**
 * A final class here; the platform's is an interface.
 */
public final class RunnerAndConfigurationSettings {
    private final RunConfiguration configuration;

    public RunnerAndConfigurationSettings(RunConfiguration configuration) {
        this.configuration = configuration;
    }

    public RunConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return configuration.getName();
    }

    public void setName(String name) {
        configuration.setName(name);
    }

    public ConfigurationType getType() {
        return configuration.getType();
    }

    public ConfigurationFactory getFactory() {
        return configuration.getFactory();
    }

    @Override
    public String toString() {
        return configuration.toString();
    }
}
