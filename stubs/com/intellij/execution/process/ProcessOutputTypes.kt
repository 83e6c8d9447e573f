// Stand-in for the IntelliJ platform's ProcessOutputTypes (which stream a piece of output came from; the host is not available here).
package com.intellij.execution.process

import com.intellij.openapi.util.Key

object ProcessOutputTypes {
    @JvmField
    val STDOUT: Key<*> = Key.create<Any>("stdout")

    @JvmField
    val STDERR: Key<*> = Key.create<Any>("stderr")

    /** Messages of the IDE itself (the command line, the exit code). */
    @JvmField
    val SYSTEM: Key<*> = Key.create<Any>("system")
}
