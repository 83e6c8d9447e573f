// Stand-in for the IDE's application (the host is not available here): the core's mock application, whose
// invokeLater/invokeAndWait do nothing, made to run the runnables on the Swing event thread as the IDE does.
package com.obriro.host

import com.intellij.mock.MockApplication
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Condition
import javax.swing.SwingUtilities

class HostApplication(parentDisposable: Disposable) : MockApplication(parentDisposable) {
    override fun invokeLater(runnable: Runnable) = later(runnable, null)

    override fun invokeLater(runnable: Runnable, expired: Condition<*>) = later(runnable, expired)

    /**
     * The modality state is ignored; the IDE would hold the runnable back while a modal dialog is
     * open.
     */
    override fun invokeLater(runnable: Runnable, state: ModalityState) = later(runnable, null)

    override fun invokeLater(runnable: Runnable, state: ModalityState, expired: Condition<*>) = later(runnable, expired)

    override fun invokeAndWait(runnable: Runnable, modalityState: ModalityState) = invokeAndWait(runnable)

    override fun invokeAndWait(runnable: Runnable) {
        if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeAndWait(runnable)
    }

    private fun later(runnable: Runnable, expired: Condition<*>?) {
        @Suppress("UNCHECKED_CAST")
        SwingUtilities.invokeLater { if ((expired as Condition<Any?>?)?.value(null) != true) runnable.run() }
    }
}
