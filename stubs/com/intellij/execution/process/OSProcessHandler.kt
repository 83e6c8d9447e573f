// Stand-in for the IntelliJ platform's OSProcessHandler: reads a real OS process' stdout and stderr on background
// threads, reports them to the listeners and destroys the process tree when stopped (the host is not available here).
package com.intellij.execution.process

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import kotlin.concurrent.thread

open class OSProcessHandler(val process: Process, val commandLine: String, private val charset: Charset) : ProcessHandler() {
    @Throws(ExecutionException::class)
    constructor(commandLine: GeneralCommandLine) : this(commandLine.createProcess(), commandLine.commandLineString, commandLine.charset)

    private val shutdownHook = Thread { destroyProcess() }

    override fun startNotify() {
        super.startNotify()
        runCatching { Runtime.getRuntime().addShutdownHook(shutdownHook) }
        val out = pump(process.inputStream, ProcessOutputTypes.STDOUT)
        val err = pump(process.errorStream, ProcessOutputTypes.STDERR)
        thread(name = "process waiter: $commandLine", isDaemon = true) {
            val code = process.waitFor()
            out.join()
            err.join()
            runCatching { Runtime.getRuntime().removeShutdownHook(shutdownHook) }
            notifyProcessTerminated(code)
        }
    }

    private fun pump(stream: InputStream, type: com.intellij.openapi.util.Key<*>): Thread =
        thread(name = "process reader: $commandLine", isDaemon = true) {
            InputStreamReader(stream, charset).use { reader ->
                val buffer = CharArray(8192)
                while (true) {
                    val read = runCatching { reader.read(buffer) }.getOrDefault(-1)
                    if (read < 0) break
                    notifyTextAvailable(String(buffer, 0, read), type)
                }
            }
        }

    /**
     * Stopping destroys the descendants and then the process, and only while the process is still
     * alive; no listener is told beforehand, unlike the platform's ProcessHandler, which reports
     * processWillTerminate before the process is destroyed.
     */
    override fun destroyProcess() {
        if (!process.isAlive) return
        process.descendants().forEach { it.destroy() }
        process.destroy()
    }
}
