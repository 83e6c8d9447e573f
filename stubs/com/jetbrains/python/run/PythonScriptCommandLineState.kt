// Stand-in for the Python plug-in's script command-line state (the host is not available here).
package com.jetbrains.python.run

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.components.PathMacroManager
import com.intellij.openapi.roots.ModuleRootManager
import com.jetbrains.python.sdk.PySdkUtil
import java.nio.file.Path

/**
 * Runs `<interpreter> <script> <parameters>` of a Python run configuration as a real process: in the configuration's
 * working directory (else the module's content root, else the project's base path), with the parent environment,
 * the SDK's virtualenv activation and unbuffered UTF-8 output.
 */
class PythonScriptCommandLineState(
    private val configuration: AbstractPythonRunConfiguration<*>,
    environment: ExecutionEnvironment,
    private val scriptPath: String,
    private val scriptParameters: List<String>,
) : CommandLineState(environment) {
    @Throws(ExecutionException::class)
    fun generateCommandLine(): GeneralCommandLine {
        val interpreter = configuration.interpreterPath ?: throw ExecutionException("No Python interpreter is configured")
        val workingDirectory = getExpandedWorkingDir(configuration)
            ?: configuration.module?.let { runCatching { ModuleRootManager.getInstance(it).contentRoots.firstOrNull()?.path }.getOrNull() }
            ?: configuration.project.basePath
        // No PYTHONPATH of content or source roots and no interpreter options are added here,
        // unlike the plug-in's state.
        val commandLine = GeneralCommandLine(listOf(interpreter, scriptPath) + scriptParameters).withWorkDirectory(workingDirectory)
        configuration.sdk?.let { commandLine.withEnvironment(PySdkUtil.activateVirtualEnv(it)) }
        commandLine.withEnvironment(mapOf("PYTHONUNBUFFERED" to "1", "PYTHONIOENCODING" to "utf-8"))
        return commandLine
    }

    @Throws(ExecutionException::class)
    override fun startProcess(): ProcessHandler = OSProcessHandler(generateCommandLine())

    companion object {
        /** The configuration's working directory with macros expanded, made absolute against the project's base path. */
        @JvmStatic
        fun getExpandedWorkingDir(configuration: AbstractPythonRunConfiguration<*>): String? {
            val directory = configuration.workingDirectory?.takeIf { it.isNotBlank() } ?: return null
            val expanded = PathMacroManager.getInstance(configuration.project).expandPath(directory) ?: return null
            val path = runCatching { Path.of(expanded) }.getOrNull() ?: return null
            if (path.isAbsolute) return path.normalize().toString()
            val base = configuration.project.basePath ?: return path.toString()
            return Path.of(base).resolve(path).normalize().toString()
        }
    }
}
