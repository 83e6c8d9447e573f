// Stand-in for the IntelliJ platform's ProcessListener / ProcessEvent (the host is not available here).
package com.intellij.execution.process

import com.intellij.openapi.util.Key

class ProcessEvent(val processHandler: ProcessHandler, val text: String? = null, val exitCode: Int = 0)

/**
 * Lacks the platform's processWillTerminate callback.
 */
interface ProcessListener {
    fun startNotified(event: ProcessEvent) {}

    fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {}

    fun processTerminated(event: ProcessEvent) {}
}
