// Stand-in for the IntelliJ platform's RunProfile / RunProfileState (something runnable and its prepared run;
// the host is not available here).
package com.intellij.execution.configurations

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import javax.swing.Icon

interface RunProfile {
    val name: String
    val icon: Icon?

    /** Prepares the run, or returns null when there is nothing to run. */
    @Throws(ExecutionException::class)
    fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState?
}

interface RunProfileState {
    @Throws(ExecutionException::class)
    fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult?
}
