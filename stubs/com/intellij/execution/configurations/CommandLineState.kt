// Stand-in for the IntelliJ platform's CommandLineState (a run that starts one process; the host is not available here).
package com.intellij.execution.configurations

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner

abstract class CommandLineState protected constructor(val environment: ExecutionEnvironment) : RunProfileState {
    @Throws(ExecutionException::class)
    protected abstract fun startProcess(): ProcessHandler

    @Throws(ExecutionException::class)
    override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult = DefaultExecutionResult(startProcess())
}
