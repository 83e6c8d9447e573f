// Stand-in for the IntelliJ platform's project file index (the host is not available here):
// answers from the modules' content roots and their SDKs' library roots.
package com.intellij.openapi.roots

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile

class ProjectFileIndex(private val project: Project) {
    fun getModuleForFile(file: VirtualFile): Module? =
        ModuleManager.getInstance(project).modules.firstOrNull { ModuleRootManager.getInstance(it).fileIndex.isInContent(file) }

    fun isInContent(file: VirtualFile): Boolean = getModuleForFile(file) != null

    fun isInLibrary(file: VirtualFile): Boolean = ModuleManager.getInstance(project).modules.any { module ->
        val provider = ModuleRootManager.getInstance(module).sdk?.rootProvider ?: return@any false
        (provider.getFiles(OrderRootType.CLASSES) + provider.getFiles(OrderRootType.SOURCES))
            .any { VfsUtilCore.isAncestor(it, file, false) }
    }

    /**
     * This is always false here. IntelliJ answers true for files under excluded roots.
     */
    fun isExcluded(file: VirtualFile): Boolean = false

    companion object {
        @JvmStatic
        fun getInstance(project: Project): ProjectFileIndex = project.getService(ProjectFileIndex::class.java)
    }
}
