// Stand-in for the Python plug-in's script command-line state (the host is not available here).
package com.jetbrains.python.run

import com.intellij.openapi.components.PathMacroManager
import java.nio.file.Path

class PythonScriptCommandLineState private constructor() {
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
