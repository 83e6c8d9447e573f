// Stand-in for the IntelliJ platform's project startup activity (the host is not available here).
// The host launcher runs every registered activity when it opens a project.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
    suspend fun execute(project: Project)
}
