// Stand-in for the Python plug-in's run configuration base (the host is not available here).
package com.jetbrains.python.run

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/** A run configuration that runs a Python interpreter in a working directory, for a module. */
abstract class AbstractPythonRunConfiguration<T : AbstractPythonRunConfiguration<T>>(
    project: Project,
    factory: ConfigurationFactory?,
) : RunConfigurationBase<Any>(project, factory, null) {
    var workingDirectory: String? = null
    var module: Module? = null

    /** True when the interpreter is the SDK of [module]. */
    var useModuleSdk: Boolean = true
}
