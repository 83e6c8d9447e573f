// Stand-in for the IntelliJ platform's file name index (the host is not available here):
// looks the name up among the files of the project's modules that the scope holds.
package com.intellij.psi.search

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile

object FilenameIndex {
    @JvmStatic
    fun getVirtualFilesByName(name: String, scope: GlobalSearchScope): Collection<VirtualFile> {
        val project = scope.project ?: return emptyList()
        val found = linkedMapOf<String, VirtualFile>()
        // Walks only module content roots, so library files are missed.
        ModuleManager.getInstance(project).modules.flatMap { ModuleRootManager.getInstance(it).contentRoots.toList() }.forEach { root ->
            VfsUtilCore.iterateChildrenRecursively(root, null) { file ->
                if (!file.isDirectory && file.name == name && scope.contains(file)) found.putIfAbsent(file.path, file)
                true
            }
        }
        return found.values
    }
}
