// Stand-in for the IntelliJ platform's ModuleUtilCore (the host is not available here).
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

object ModuleUtilCore {
    @JvmStatic
    fun findModuleForFile(file: VirtualFile, project: Project): Module? =
        ProjectFileIndex.getInstance(project).getModuleForFile(file)

    @JvmStatic
    fun findModuleForPsiElement(element: PsiElement): Module? {
        val file = element.containingFile?.let { it.originalFile.virtualFile ?: it.viewProvider.virtualFile } ?: return null
        return findModuleForFile(file, element.project)
    }
}
