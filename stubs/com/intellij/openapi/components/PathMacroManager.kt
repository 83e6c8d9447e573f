// Stand-in for the IntelliJ platform's PathMacroManager (the host is not available here): expands the path macros
// $PROJECT_DIR$, $MODULE_DIR$ and $USER_HOME$ in stored paths.
package com.intellij.openapi.components

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager

class PathMacroManager private constructor(private val macros: Map<String, String>) {
    /** [path] with every known macro replaced by its value (unknown macros stay as they are). */
    fun expandPath(path: String?): String? {
        if (path == null) return null
        var result: String = path
        macros.forEach { (name, value) -> result = result.replace("$$name$", value) }
        return result
    }

    companion object {
        @JvmStatic
        fun getInstance(componentManager: ComponentManager): PathMacroManager {
            val macros = linkedMapOf<String, String>()
            when (componentManager) {
                is Project -> componentManager.basePath?.let { macros["PROJECT_DIR"] = it }
                is Module -> {
                    componentManager.project.basePath?.let { macros["PROJECT_DIR"] = it }
                    runCatching { ModuleRootManager.getInstance(componentManager).contentRoots.firstOrNull() }
                        .getOrNull()?.let { macros["MODULE_DIR"] = it.path }
                }
            }
            macros["USER_HOME"] = System.getProperty("user.home")
            return PathMacroManager(macros)
        }
    }
}
