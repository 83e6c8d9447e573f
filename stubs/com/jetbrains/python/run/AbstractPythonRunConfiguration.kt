// Stand-in for the Python plug-in's run configuration base (the host is not available here).
package com.jetbrains.python.run

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.JDOMExternalizerUtil
import java.nio.file.Files
import java.nio.file.Path
import org.jdom.Element

/** A run configuration that runs a Python interpreter in a working directory, for a module. */
abstract class AbstractPythonRunConfiguration<T : AbstractPythonRunConfiguration<T>>(
    project: Project,
    factory: ConfigurationFactory?,
) : RunConfigurationBase<Any>(project, factory, null) {
    var workingDirectory: String? = null
    var module: Module? = null

    /** True when the interpreter is the SDK of [module]. */
    var useModuleSdk: Boolean = true

    /** The interpreter's path when [useModuleSdk] is off. */
    var sdkHome: String? = null

    init {
        // As a new configuration in the IDE: the project's first module.
        module = runCatching { ModuleManager.getInstance(project).modules.firstOrNull() }.getOrNull()
    }

    /** The module's SDK when [useModuleSdk] is on. */
    val sdk: Sdk?
        get() = if (useModuleSdk) module?.let { runCatching { ModuleRootManager.getInstance(it).sdk }.getOrNull() } else null

    /** The interpreter that runs: the module's SDK, or [sdkHome]. */
    val interpreterPath: String?
        get() = if (useModuleSdk) sdk?.homePath else sdkHome?.takeIf { it.isNotBlank() }

    override fun checkConfiguration() {
        val interpreter = interpreterPath
            ?: throw RuntimeConfigurationError(if (useModuleSdk) "Please select a module with a Python interpreter" else "Please select a Python interpreter")
        if (!Files.isExecutable(Path.of(interpreter))) throw RuntimeConfigurationError("Python interpreter '$interpreter' cannot be run")
    }

    override fun readExternal(element: Element) {
        // These field names (MODULE_NAME, USE_MODULE_SDK) differ from the plug-in's module element
        // and IS_MODULE_SDK option, so its saved settings don't load.
        module = JDOMExternalizerUtil.readField(element, "MODULE_NAME")?.let { name -> runCatching { ModuleManager.getInstance(project).findModuleByName(name) }.getOrNull() }
        useModuleSdk = JDOMExternalizerUtil.readField(element, "USE_MODULE_SDK")?.toBoolean() ?: true
        sdkHome = JDOMExternalizerUtil.readField(element, "SDK_HOME")
        workingDirectory = JDOMExternalizerUtil.readField(element, "WORKING_DIRECTORY")
    }

    override fun writeExternal(element: Element) {
        JDOMExternalizerUtil.writeField(element, "MODULE_NAME", module?.name)
        JDOMExternalizerUtil.writeField(element, "USE_MODULE_SDK", useModuleSdk.toString())
        JDOMExternalizerUtil.writeField(element, "SDK_HOME", sdkHome)
        JDOMExternalizerUtil.writeField(element, "WORKING_DIRECTORY", workingDirectory)
    }
}
