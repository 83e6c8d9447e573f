// Stand-in for the Python plug-in's execService (the host is not available here): runs a real local process with
// arguments, working directory, extra environment and a timeout, and reports how it ended.
package com.intellij.python.community.execService

import com.jetbrains.python.Result
import com.jetbrains.python.errorProcessing.ExecErrorImpl
import com.jetbrains.python.errorProcessing.ExecErrorReason
import com.jetbrains.python.errorProcessing.PyResult
import java.io.IOException
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

/** The arguments of a command line, passed to the binary as they are. */
class Args(vararg args: String) {
    val args: List<String> = args.toList()

    override fun toString(): String = args.joinToString(" ")
}

/** Something that can be run. */
sealed interface BinaryToExec {
    val workDir: Path?
}

/** A binary on the local machine ("eel" is the platform's name for the machine a process runs on). */
data class BinOnEel(val path: Path, override val workDir: Path? = null) : BinaryToExec

/** How to run: variables added to (and overriding) the parent environment, what the process is for, how long it may take. */
data class ExecOptions(
    val env: Map<String, String> = emptyMap(),
    val processDescription: String? = null,
    val timeout: Duration = 1.minutes,
)

/** What an ended process gave. */
class ProcessOutput(val exitCode: Int, val stdout: ByteArray, val stderr: ByteArray) {
    val stdoutString: String get() = String(stdout, Charsets.UTF_8)
}

interface ExecService {
    /** Runs [binary] with [args]; a process that cannot start, times out or exits with a non-zero code is an error. */
    suspend fun execute(binary: BinaryToExec, args: Args, options: ExecOptions = ExecOptions()): PyResult<ProcessOutput>
}

/** The service (a function named as the platform's factory). */
fun ExecService(): ExecService = LocalExecService

/** Runs [binary] with [args] and gives its standard output. */
suspend fun ExecService.execGetStdout(binary: BinaryToExec, args: Args, options: ExecOptions = ExecOptions()): PyResult<String> =
    when (val result = execute(binary, args, options)) {
        is Result.Success -> Result.Success(result.result.stdoutString)
        is Result.Failure -> result
    }

private object LocalExecService : ExecService {
    override suspend fun execute(binary: BinaryToExec, args: Args, options: ExecOptions): PyResult<ProcessOutput> {
        val exe = when (binary) {
            is BinOnEel -> binary.path.toString()
        }
        fun failure(reason: ExecErrorReason) = Result.Failure(ExecErrorImpl(exe, args.args, reason))
        return withContext<PyResult<ProcessOutput>>(Dispatchers.IO) {
            val builder = ProcessBuilder(listOf(exe) + args.args)
            binary.workDir?.let { builder.directory(it.toFile()) }
            builder.environment().putAll(options.env)
            val process = try {
                builder.start()
            } catch (e: IOException) {
                return@withContext failure(ExecErrorReason.CantStart(e.message ?: e.toString()))
            }
            process.outputStream.close()
            try {
                coroutineScope<PyResult<ProcessOutput>> {
                    val stdout = async(Dispatchers.IO) { process.inputStream.readBytes() }
                    val stderr = async(Dispatchers.IO) { process.errorStream.readBytes() }
                    val ended = runInterruptible { process.waitFor(options.timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS) }
                    if (!ended) {
                        process.descendants().forEach { it.destroyForcibly() }
                        process.destroyForcibly()
                        return@coroutineScope failure(ExecErrorReason.Timeout)
                    }
                    val output = ProcessOutput(process.exitValue(), stdout.await(), stderr.await())
                    if (output.exitCode == 0) Result.Success(output)
                    else failure(ExecErrorReason.UnexpectedProcessTermination(output.exitCode, output.stdout, output.stderr))
                }
            } finally {
                if (process.isAlive) {
                    process.descendants().forEach { it.destroyForcibly() }
                    process.destroyForcibly()
                }
            }
        }
    }
}
