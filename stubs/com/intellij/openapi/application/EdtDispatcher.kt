// Stand-in for the IntelliJ platform's Dispatchers.EDT (the host is not available here):
// runs coroutines on the Swing/AWT event dispatch thread.
package com.intellij.openapi.application

import java.awt.EventQueue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineContext
    get() = EdtDispatcher

private object EdtDispatcher : CoroutineDispatcher() {
    override fun isDispatchNeeded(context: CoroutineContext): Boolean = !EventQueue.isDispatchThread()

    /**
     * Ignores the context's modality state, unlike the platform's EDT dispatcher.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable) = EventQueue.invokeLater(block)

    override fun toString(): String = "Dispatchers.EDT"
}
