// Stand-in for the IntelliJ platform's ProgramRunner (who starts a run profile's state; the host is not available here).
package com.intellij.execution.runners

import com.intellij.execution.configurations.RunProfile

interface ProgramRunner<Settings> {
    val runnerId: String

    fun canRun(executorId: String, profile: RunProfile): Boolean
}

/** Runs any profile with any executor, as the platform's default runner does for plain processes. */
object DefaultProgramRunner : ProgramRunner<Any> {
    override val runnerId: String = "defaultRunRunner"

    override fun canRun(executorId: String, profile: RunProfile): Boolean = true
}
