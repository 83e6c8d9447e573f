// Stand-in for the IntelliJ platform's Run executor (the host is not available here).
package com.intellij.execution.executors

import com.intellij.execution.Executor

class DefaultRunExecutor : Executor {
    override val id: String = "Run"
    override val actionName: String = "Run"

    companion object {
        private val INSTANCE = DefaultRunExecutor()

        @JvmStatic
        fun getRunExecutorInstance(): Executor = INSTANCE
    }
}
