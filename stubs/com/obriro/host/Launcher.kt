// Stand-in for the IDE's front end (the host is not available here): opens a folder as a project
// and runs one command per kind of job, calling the plug-in's registered classes as the IDE would.
package com.obriro.host

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.DebugUtil
import java.nio.file.Path
import kotlin.system.exitProcess

private const val USAGE = """usage: Launcher PROJECT_DIR COMMAND [ARGS]
commands:
  psi FILE             print the PSI tree of a file"""

fun main(args: Array<String>) {
    if (args.size < 2) {
        System.err.println(USAGE)
        exitProcess(2)
    }
    val project = Host.openProject(Path.of(args[0]))
    val arguments = args.drop(2)
    when (args[1]) {
        "psi" -> println(psiTree(project, arguments[0]))
        else -> {
            System.err.println(USAGE)
            exitProcess(2)
        }
    }
    Host.saveState(project)
    exitProcess(0)
}

fun psiTree(project: Project, path: String): String {
    val file = PsiManager.getInstance(project).findFile(Host.findFile(project, path)) ?: error("no PSI for $path")
    return file.viewProvider.allFiles.joinToString("\n") { DebugUtil.psiToString(it, true, false) }
}
