// Stand-in for the Python plug-in's SDK execution helpers (the host is not available here).
package com.jetbrains.python.sdk

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.python.community.execService.Args
import com.intellij.python.community.execService.BinOnEel
import com.intellij.python.community.execService.BinaryToExec
import com.intellij.python.community.execService.ExecOptions
import com.intellij.python.community.execService.ExecService
import com.intellij.python.community.execService.execGetStdout
import com.jetbrains.python.Result
import com.jetbrains.python.errorProcessing.MessageError
import com.jetbrains.python.errorProcessing.PyError
import com.jetbrains.python.errorProcessing.PyResult
import java.nio.file.Files
import java.nio.file.Path

/** The SDK's interpreter as a local binary to run. */
fun Sdk.asBinToExecute(): Result<BinaryToExec, PyError> {
    // Every SDK is taken as a local interpreter here; the plug-in also runs SDKs on remote
    // targets.
    val home = homePath?.takeIf { it.isNotBlank() }
        ?: return Result.Failure(MessageError("The interpreter $name has no home path"))
    val path = Path.of(home)
    if (!Files.isExecutable(path)) return Result.Failure(MessageError("The interpreter $home cannot be run"))
    return Result.Success(BinOnEel(path))
}

/** Runs the SDK's interpreter with [args] and returns its standard output. */
suspend fun ExecService.execGetStdout(sdk: Sdk, args: Args, options: ExecOptions = ExecOptions()): PyResult<String> =
    when (val binary = sdk.asBinToExecute()) {
        is Result.Success -> execGetStdout(binary.result, args, options)
        is Result.Failure -> binary
    }
