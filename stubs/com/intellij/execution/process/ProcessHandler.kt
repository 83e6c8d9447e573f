// Stand-in for the IntelliJ platform's ProcessHandler (a started process, its output listeners and its end;
// the host is not available here).
package com.intellij.execution.process

import com.intellij.openapi.util.Key
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

abstract class ProcessHandler {
    private val listeners = CopyOnWriteArrayList<ProcessListener>()
    private val terminated = CountDownLatch(1)

    @Volatile
    var exitCode: Int? = null
        private set

    val isProcessTerminated: Boolean
        get() = terminated.count == 0L

    fun addProcessListener(listener: ProcessListener) {
        listeners += listener
    }

    fun removeProcessListener(listener: ProcessListener) {
        listeners -= listener
    }

    /** Starts delivering the output; listeners added before this call see all of it. */
    open fun startNotify() {
        listeners.forEach { it.startNotified(ProcessEvent(this)) }
    }

    fun notifyTextAvailable(text: String, outputType: Key<*>) {
        val event = ProcessEvent(this, text)
        listeners.forEach { it.onTextAvailable(event, outputType) }
    }

    protected fun notifyProcessTerminated(code: Int) {
        exitCode = code
        val event = ProcessEvent(this, exitCode = code)
        listeners.forEach { it.processTerminated(event) }
        terminated.countDown()
    }

    /** Waits until the process has ended and its output has been delivered. */
    fun waitFor(): Boolean {
        terminated.await()
        return true
    }

    fun waitFor(timeoutMillis: Long): Boolean = terminated.await(timeoutMillis, TimeUnit.MILLISECONDS)

    /**
     * Abstract here; the platform's destroyProcess tells listeners the process will end, then
     * calls destroyProcessImpl.
     */
    abstract fun destroyProcess()
}
