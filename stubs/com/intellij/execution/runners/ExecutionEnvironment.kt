// Stand-in for the IntelliJ platform's ExecutionEnvironment (what is run, with which executor, in which project;
// the host is not available here).
package com.intellij.execution.runners

import com.intellij.execution.Executor
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunProfile
import com.intellij.openapi.project.Project

class ExecutionEnvironment(
    val executor: Executor,
    val runner: ProgramRunner<*>,
    val runnerAndConfigurationSettings: RunnerAndConfigurationSettings?,
    val project: Project,
) {
    /**
     * Throws without settings here; the platform stores the profile itself.
     */
    val runProfile: RunProfile
        get() = requireNotNull(runnerAndConfigurationSettings).configuration
}
