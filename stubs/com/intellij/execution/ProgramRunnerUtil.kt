// Stand-in for the IntelliJ platform's ProgramRunnerUtil.executeConfiguration (the host is not available here):
// checks the configuration, prepares its state and starts it, showing the command line, the process output and
// the exit code in the run console (here: this process' stdout/stderr).
package com.intellij.execution

import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.DefaultProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.util.Key

object ProgramRunnerUtil {
    /**
     * Runs [settings] with [executor]. A failed check or start is reported (as the IDE's "Run Configuration Error")
     * and gives null; otherwise the started process, whose output is printed as it comes.
     */
    @JvmStatic
    fun executeConfiguration(settings: RunnerAndConfigurationSettings, executor: Executor): ProcessHandler? {
        val configuration = settings.configuration
        try {
            configuration.checkConfiguration()
            val environment = ExecutionEnvironment(executor, DefaultProgramRunner, settings, configuration.project)
            val state = configuration.getState(executor, environment) ?: return null
            val handler = state.execute(executor, DefaultProgramRunner)?.processHandler ?: return null
            handler.addProcessListener(ConsolePrinter)
            if (handler is OSProcessHandler) handler.notifyTextAvailable(handler.commandLine + "\n", ProcessOutputTypes.SYSTEM)
            handler.startNotify()
            return handler
        } catch (e: RuntimeConfigurationException) {
            System.err.println("Run Configuration Error: ${e.message}")
        } catch (e: ExecutionException) {
            System.err.println("Cannot run '${settings.name}': ${e.message}")
        }
        return null
    }

    private object ConsolePrinter : ProcessListener {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
            val stream = if (outputType == ProcessOutputTypes.STDERR) System.err else System.out
            stream.print(event.text)
            stream.flush()
        }

        override fun processTerminated(event: ProcessEvent) {
            println("\nProcess finished with exit code ${event.exitCode}")
        }
    }
}
