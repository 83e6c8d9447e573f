// Stand-in for the IntelliJ platform's GeneralCommandLine (an executable, its parameters, working directory and
// environment, started as a real process; the host is not available here).
package com.intellij.execution.configurations

import com.intellij.execution.ExecutionException
import java.io.File
import java.io.IOException
import java.nio.charset.Charset

class GeneralCommandLine() {
    var exePath: String = ""
    val parametersList: MutableList<String> = mutableListOf()
    var workDirectory: File? = null
    /** Variables set on top of the parent environment. */
    val environment: MutableMap<String, String> = linkedMapOf()
    /**
     * Fixed to UTF-8 here; the platform's GeneralCommandLine defaults to the system charset and
     * can be changed.
     */
    val charset: Charset = Charsets.UTF_8

    constructor(command: List<String>) : this() {
        exePath = command.firstOrNull().orEmpty()
        parametersList += command.drop(1)
    }

    fun withWorkDirectory(path: String?): GeneralCommandLine = apply { workDirectory = path?.let(::File) }

    fun withEnvironment(variables: Map<String, String>): GeneralCommandLine = apply { environment.putAll(variables) }

    fun getCommandLineList(): List<String> = listOf(exePath) + parametersList

    /** The command line as a user would type it in a shell. */
    val commandLineString: String
        get() = getCommandLineList().joinToString(" ") { if (it.isEmpty() || it.any(Char::isWhitespace)) "\"$it\"" else it }

    @Throws(ExecutionException::class)
    fun createProcess(): Process {
        if (exePath.isBlank()) throw ExecutionException("No executable to run")
        val directory = workDirectory
        if (directory != null && !directory.isDirectory) throw ExecutionException("Cannot start process, the working directory '$directory' does not exist")
        val builder = ProcessBuilder(getCommandLineList())
        if (directory != null) builder.directory(directory)
        builder.environment().putAll(environment)
        return try {
            builder.start()
        } catch (e: IOException) {
            throw ExecutionException("Cannot run program \"$exePath\": ${e.message}", e)
        }
    }
}
