// Stand-in for the IntelliJ platform's ExecutionResult / DefaultExecutionResult (a started run; the host is not available here).
package com.intellij.execution

import com.intellij.execution.process.ProcessHandler

interface ExecutionResult {
    val processHandler: ProcessHandler
}

class DefaultExecutionResult(override val processHandler: ProcessHandler) : ExecutionResult
