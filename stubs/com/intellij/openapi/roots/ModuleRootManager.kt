// Stand-in for the IntelliJ platform's module roots (the host is not available here):
// a module's content and source roots and its SDK, as the host launcher sets them.
package com.intellij.openapi.roots

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile

class ModuleRootManager(
    val module: Module,
    val contentRoots: Array<VirtualFile>,
    val sourceRoots: Array<VirtualFile>,
    val sdk: Sdk?,
) {
    /**
     * Excluded folders still count as content here, unlike IntelliJ.
     */
    val fileIndex: ModuleFileIndex = ModuleFileIndex { file -> contentRoots.any { VfsUtilCore.isAncestor(it, file, false) } }

    companion object {
        @JvmStatic
        fun getInstance(module: Module): ModuleRootManager = module.getService(ModuleRootManager::class.java)
    }
}
