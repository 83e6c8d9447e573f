// Stand-in for the IntelliJ platform's Run executor (the host is not available here).
package com.intellij.execution.executors

import com.intellij.execution.Executor

class DefaultRunExecutor : Executor {
    override val id: String = EXECUTOR_ID
    override val actionName: String = "Run"

    companion object {
        const val EXECUTOR_ID: String = "Run"
        private val INSTANCE = DefaultRunExecutor()

        @JvmStatic
        fun getRunExecutorInstance(): Executor = INSTANCE
    }
}
