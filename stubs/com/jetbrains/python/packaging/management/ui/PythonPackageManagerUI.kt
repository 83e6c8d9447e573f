// Stand-in for the Python plug-in's package manager UI (the host is not available here):
// installs packages with the SDK's pip, in the background.
package com.jetbrains.python.packaging.management.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.packaging.common.PythonPackage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

class PythonPackageManagerUI private constructor(val project: Project, val sdk: Sdk) {
    /** Runs the interpreter with [args]; returns its output, or null if it failed. */
    internal fun runInterpreter(vararg args: String): String? {
        val home = sdk.homePath ?: return null
        val process = try {
            ProcessBuilder(listOf(home) + args).redirectErrorStream(true).start()
        } catch (_: java.io.IOException) {
            return null
        }
        val output = process.inputStream.bufferedReader().readText()
        if (!process.waitFor(10, TimeUnit.MINUTES)) {
            process.destroyForcibly()
            return null
        }
        return output.takeIf { process.exitValue() == 0 }
    }

    companion object {
        @JvmStatic
        fun forSdk(project: Project, sdk: Sdk): PythonPackageManagerUI = PythonPackageManagerUI(project, sdk)
    }
}

/** Installs [packages] with pip; returns the installed packages, or null when the installation failed. */
suspend fun PythonPackageManagerUI.installPackagesBackground(packages: List<String>): List<PythonPackage>? =
    withContext(Dispatchers.IO) {
        runInterpreter("-m", "pip", "install", *packages.toTypedArray()) ?: return@withContext null
        val shown = runInterpreter("-m", "pip", "show", *packages.toTypedArray()) ?: return@withContext null
        shown.split(Regex("(?m)^---\\s*$")).mapNotNull { block ->
            val fields = block.lines().mapNotNull { line ->
                line.split(':', limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to it[1].trim() }
            }.toMap()
            val name = fields["Name"] ?: return@mapNotNull null
            PythonPackage(name, fields["Version"].orEmpty())
        }
    }
