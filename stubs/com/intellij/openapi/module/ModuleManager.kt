// Stand-in for the IntelliJ platform's module manager (the host is not available here).
// The host launcher adds the modules of the project it opens.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project

class ModuleManager {
    private val moduleList = mutableListOf<Module>()

    val modules: Array<Module>
        get() = moduleList.toTypedArray()

    /**
     * IntelliJ's ModuleManager has no addModule; modules come from its modifiable model.
     */
    fun addModule(module: Module) {
        moduleList += module
    }

    fun findModuleByName(name: String): Module? = moduleList.firstOrNull { it.name == name }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): ModuleManager = project.getService(ModuleManager::class.java)
    }
}
