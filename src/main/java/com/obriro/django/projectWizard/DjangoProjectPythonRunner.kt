/*
 * Runs Django management commands through a Python SDK's interpreter for the project wizard,
 * turning any failed result into a DjangoProjectCreationException. verifyDjango checks that the
 * SDK can import Django. startProject first resolves the SDK to an interpreter binary, then runs
 * Django's startproject in the target directory with the virtualenv's environment. Every call uses
 * the same options: unbuffered UTF-8 output and a 30-second timeout.
 */
package com.obriro.django.projectWizard

import com.obriro.django.DjangoBundle
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.python.community.execService.Args
import com.intellij.python.community.execService.BinOnEel
import com.intellij.python.community.execService.ExecOptions
import com.intellij.python.community.execService.ExecService
import com.intellij.python.community.execService.execGetStdout
import com.jetbrains.python.Result
import com.jetbrains.python.errorProcessing.ExecErrorImpl
import com.jetbrains.python.errorProcessing.ExecErrorReason
import com.jetbrains.python.errorProcessing.PyError
import com.jetbrains.python.sdk.PySdkUtil
import com.jetbrains.python.sdk.asBinToExecute
import com.jetbrains.python.sdk.execGetStdout
import java.nio.file.Path
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DjangoProjectPythonRunner(private val sdk: Sdk) {
    /**
     * Only success matters here; the printed version is discarded, and a missing Django surfaces
     * as a thrown creation error.
     */
    suspend fun verifyDjango() {
        ExecService().execGetStdout(
            sdk,
            Args("-m", "django", "--version"),
            options(),
        ).getOrCreationError()
    }

    suspend fun startProject(directory: Path, packageName: String) {
        val interpreter = requireLocalInterpreter()
        // Activation is run on the IO dispatcher so the coroutine's own thread is not blocked
        // while the environment is computed.
        val environment = withContext(Dispatchers.IO) { PySdkUtil.activateVirtualEnv(sdk) }
        ExecService().execGetStdout(
            interpreter.copy(workDir = directory),
            Args(*startProjectArguments(packageName).toTypedArray()),
            options().let { it.copy(env = environment + it.env) },
        ).getOrCreationError()
    }

    /**
     * Throws if the SDK's binary is not a BinOnEel, since startProject needs one to set its
     * working directory.
     */
    suspend fun requireLocalInterpreter(): BinOnEel =
        sdk.asBinToExecute().getOrCreationError() as? BinOnEel
            ?: throw DjangoProjectCreationException(DjangoBundle.message("django.wizard.error.local.sdk.required"))

    private fun options(): ExecOptions = ExecOptions(
        env = mapOf("PYTHONUNBUFFERED" to "1", "PYTHONIOENCODING" to "utf-8"),
        processDescription = DjangoBundle.message("django.wizard.progress"),
        timeout = 30.toDuration(DurationUnit.SECONDS),
    )

    companion object {
        // For "mysite" this yields -m django startproject mysite ., where the trailing dot makes
        // Django write into the working directory instead of a new folder.
        fun startProjectArguments(packageName: String): List<String> =
            listOf("-m", "django", "startproject", packageName, ".")
    }
}

// Unwraps a successful result; on failure throws with the process output (stderr, or stdout if stderr is blank)
private fun <T> Result<T, PyError>.getOrCreationError(): T = when (this) {
    is Result.Success -> result
    is Result.Failure -> throw DjangoProjectCreationException(
        if (this.error is ExecErrorImpl && (error as ExecErrorImpl).errorReason is ExecErrorReason.UnexpectedProcessTermination) {
            val reason = (error as ExecErrorImpl).errorReason as ExecErrorReason.UnexpectedProcessTermination
            DjangoBundle.message(
                "django.wizard.error.command",
                reason.exitCode,
                String(reason.stderr, Charsets.UTF_8).ifBlank {
                    String(reason.stdout, Charsets.UTF_8)
                },
            )
        } else {
            // Failures other than an unexpected process exit fall back to the error's own message.
            error.message
        }
    )
}
