// Stand-in for the IntelliJ platform's project roots (the host is not available here).
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SimpleModificationTracker

class ProjectRootManager(private val project: Project) : SimpleModificationTracker() {
    val fileIndex: ProjectFileIndex
        get() = ProjectFileIndex.getInstance(project)

    companion object {
        @JvmStatic
        fun getInstance(project: Project): ProjectRootManager = project.getService(ProjectRootManager::class.java)
    }
}
