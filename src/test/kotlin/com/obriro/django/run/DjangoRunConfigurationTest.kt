/*
 * Checks the Django run configuration. One test saves a custom-command configuration, reopens the
 * project, runs manage.py check and captures its printed output and exit code. The other test
 * covers how manage.py is located and how runserver arguments are built from host, port and
 * options. create registers each configuration with the project's run manager, so it is saved with
 * the project and can be found by name.
 */
package com.obriro.django.run

import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.executors.DefaultRunExecutor
import com.obriro.django.DjangoSite
import com.obriro.host.Host
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DjangoRunConfigurationTest {
    /**
     * Uses the first factory of the single registered Django configuration type.
     */
    private fun create(site: DjangoSite, name: String): DjangoRunConfiguration {
        val manager = RunManager.getInstance(site.project)
        val type = ConfigurationType.CONFIGURATION_TYPE_EP.extensionList.single { it.id == DjangoRunConfigurationType.ID }
        val settings = manager.createConfiguration(name, type.configurationFactories[0])
        manager.addConfiguration(settings)
        return settings.configuration as DjangoRunConfiguration
    }

    @Test
    fun `a saved custom command configuration runs manage py after reopening and prints its output`() {
        val site = DjangoSite()
        // With useCustomCommand set, the command comes from customCommand, and additionalOptions
        // are split on spaces into separate arguments.
        create(site, "check").apply { useCustomCommand = true; customCommand = "check"; additionalOptions = "--deploy --fail-level ERROR" }
        // Writes the configuration to disk so the reopened project must load it back.
        Host.saveState(site.project)

        // The lookup by name in the reopened project shows that the custom-command fields survived
        // saving.
        val settings = RunManager.getInstance(Host.openProject(site.folder)).findConfigurationByName("check")!!
        val configuration = settings.configuration as DjangoRunConfiguration
        assertEquals(listOf("check", "--deploy", "--fail-level", "ERROR"), configuration.commandArguments())
        // Both streams go to one buffer, where the run's console output ends up. The originals are
        // restored in finally even if execution throws.
        val (out, err) = System.out to System.err
        val printed = ByteArrayOutputStream()
        PrintStream(printed, true).let { System.setOut(it); System.setErr(it) }
        val exit = try {
            // Waits for the manage.py process to end and takes its exit code.
            ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance())!!.run { waitFor(); exitCode }
        } finally {
            System.setOut(out)
            System.setErr(err)
        }
        val text = printed.toString()
        // The printed command line holds the absolute manage.py path followed by the command and
        // its options.
        assertTrue(text.contains("${site.folder.resolve("manage.py")} check --deploy"), text)
        // check --deploy reports warnings for these test settings, and --fail-level ERROR keeps
        // warnings from failing the run, so the exit code is 0.
        assertTrue(text.contains("System check identified some issues"), text)
        assertEquals(0, exit, text)
    }

    @Test
    fun `the check reports a missing or ambiguous manage py and runserver gets host and port`() {
        // Together with the stock script there are three manage.py files: at the root, in mysite
        // and in app.
        val site = DjangoSite(mapOf("mysite/manage.py" to "", "app/manage.py" to ""))
        val configuration = create(site, "server")
        // Without a working directory or script, the check finds more than one candidate and
        // refuses to pick one.
        assertEquals("Several manage.py scripts found, please choose one: ${site.folder}/manage.py, ${site.folder}/mysite/manage.py",
            assertThrows<RuntimeConfigurationError> { configuration.checkConfiguration() }.message)

        // Pointing the working directory at app settles the choice, so the check passes.
        configuration.workingDirectory = "app"
        configuration.checkConfiguration()
        configuration.workingDirectory = null
        // An explicit script path that does not exist is reported as not found.
        configuration.manageScript = "nowhere/manage.py"
        assertTrue(assertThrows<RuntimeConfigurationError> { configuration.checkConfiguration() }.message!!.startsWith("manage.py not found"))

        // The script path is taken relative to the project folder.
        configuration.manageScript = "mysite/manage.py"
        configuration.checkConfiguration()
        assertEquals(listOf("runserver", "127.0.0.1:8000"), configuration.commandArguments())
        // With an empty host, only the port is passed as the address, followed by the extra
        // options.
        configuration.host = ""
        configuration.port = "9000"
        configuration.additionalOptions = "--noreload"
        assertEquals(listOf("runserver", "9000", "--noreload"), configuration.commandArguments())
    }
}
