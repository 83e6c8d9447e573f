// Stand-in for the Python plug-in's error types (the host is not available here).
package com.jetbrains.python.errorProcessing

import com.jetbrains.python.Result

typealias PyResult<T> = Result<T, PyError>

/** An error shown to the user: [message] says what went wrong. */
abstract class PyError(val message: String) {
    override fun toString(): String = message
}

/** An error that is only a message. */
class MessageError(message: String) : PyError(message)

/** A process that could not run or ended badly. */
class ExecErrorImpl(
    val exe: String,
    val args: List<String>,
    val errorReason: ExecErrorReason,
) : PyError(describe(exe, args, errorReason))

private fun describe(exe: String, args: List<String>, reason: ExecErrorReason): String {
    val command = (listOf(exe) + args).joinToString(" ")
    return when (reason) {
        is ExecErrorReason.CantStart -> "Cannot run $command: ${reason.cantExecProcessError}"
        is ExecErrorReason.Timeout -> "$command timed out"
        is ExecErrorReason.UnexpectedProcessTermination ->
            "$command exited with code ${reason.exitCode}: " +
                String(reason.stderr, Charsets.UTF_8).ifBlank { String(reason.stdout, Charsets.UTF_8) }
    }
}

sealed class ExecErrorReason {
    class UnexpectedProcessTermination(val exitCode: Int, val stdout: ByteArray, val stderr: ByteArray) : ExecErrorReason()

    class CantStart(val cantExecProcessError: String) : ExecErrorReason()

    object Timeout : ExecErrorReason()
}
