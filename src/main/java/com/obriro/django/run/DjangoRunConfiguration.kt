/*
 * Defines a Python run configuration that launches a resolved manage.py script. The editor sets
 * the public fields, readExternal and writeExternal persist them, and getState turns them into a
 * PythonScriptCommandLineState from the script path and commandArguments(). checkConfiguration and
 * getState share resolveManageScript. A missing module, no manage.py or several candidates
 * therefore show as configuration errors in the editor and as ExecutionExceptions on launch.
 */
package com.obriro.django.run

import com.obriro.django.DjangoBundle
import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.PythonScriptCommandLineState
import org.jdom.Element

/** Runs `manage.py runserver host:port` (or a custom manage.py command) with the configured Python interpreter. */
class DjangoRunConfiguration(project: Project, factory: ConfigurationFactory) :
    AbstractPythonRunConfiguration<DjangoRunConfiguration>(project, factory) {

    /**
     * The value is persisted with the other fields; DjangoManagePyResolver receives the whole
     * configuration when it finds the script.
     */
    var manageScript: String = ""
    /**
     * Host and port are strings, so blank values reach address() and are handled there.
     */
    var host: String = DEFAULT_HOST
    var port: String = DEFAULT_PORT
    /**
     * When true, customCommand replaces runserver and host and port are not used.
     */
    var useCustomCommand: Boolean = false
    var customCommand: String = ""
    /**
     * These options are split by ParametersListUtil, where quotes group words, and appended after
     * either command.
     */
    var additionalOptions: String = ""

    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> = DjangoRunConfigurationEditor(this)

    /**
     * The base checks run first; the manage.py path is resolved only for its errors and then
     * discarded.
     */
    override fun checkConfiguration() {
        super.checkConfiguration()
        resolveManageScript()
    }

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
        val script = try {
            resolveManageScript()
        } catch (e: RuntimeConfigurationException) {
            // The configuration error is rewrapped because getState may only throw
            // ExecutionException; its message is kept.
            throw ExecutionException(e.message, e)
        }
        return PythonScriptCommandLineState(this, environment, script, commandArguments())
    }

    /** The arguments after manage.py: `runserver host:port` or the custom command, then the additional options. */
    fun commandArguments(): List<String> {
        val command =
            if (useCustomCommand) ParametersListUtil.parse(customCommand)
            else listOf("runserver") + listOfNotNull(address())
        return command + ParametersListUtil.parse(additionalOptions)
    }

    /**
     * A blank host yields the port alone, or null so runserver gets no address. Otherwise the
     * default port fills a blank port, e.g. host localhost and port "" give localhost:8000.
     */
    private fun address(): String? = when {
        host.isBlank() -> port.ifBlank { null }
        else -> "$host:${port.ifBlank { DEFAULT_PORT }}"
    }

    private fun resolveManageScript(): String {
        // Without a module the resolver has nothing to search, so this is reported first.
        val module = module ?: throw RuntimeConfigurationError(DjangoBundle.message("django.run.error.module.missing"))
        // One path is used, several are listed comma-separated in the error, and none is an error.
        return when (val resolution = DjangoManagePyResolver.resolve(this, module)) {
            is DjangoManagePyResolution.Found -> resolution.path
            is DjangoManagePyResolution.Ambiguous -> throw RuntimeConfigurationError(
                DjangoBundle.message("django.run.error.manage.ambiguous", resolution.paths.joinToString(", ")),
            )
            DjangoManagePyResolution.Missing -> throw RuntimeConfigurationError(
                DjangoBundle.message("django.run.error.manage.missing"),
            )
        }
    }

    override fun readExternal(element: Element) {
        super.readExternal(element)
        // Absent fields fall back to empty text, to the defaults for host and port, and to false
        // for useCustomCommand, since toBoolean of null is false.
        manageScript = JDOMExternalizerUtil.readField(element, "MANAGE_SCRIPT").orEmpty()
        host = JDOMExternalizerUtil.readField(element, "HOST") ?: DEFAULT_HOST
        port = JDOMExternalizerUtil.readField(element, "PORT") ?: DEFAULT_PORT
        useCustomCommand = JDOMExternalizerUtil.readField(element, "USE_CUSTOM_COMMAND").toBoolean()
        customCommand = JDOMExternalizerUtil.readField(element, "CUSTOM_COMMAND").orEmpty()
        additionalOptions = JDOMExternalizerUtil.readField(element, "ADDITIONAL_OPTIONS").orEmpty()
    }

    override fun writeExternal(element: Element) {
        // Every field is written, empty ones included, under the same keys readExternal reads, so
        // the two must change together.
        super.writeExternal(element)
        JDOMExternalizerUtil.writeField(element, "MANAGE_SCRIPT", manageScript)
        JDOMExternalizerUtil.writeField(element, "HOST", host)
        JDOMExternalizerUtil.writeField(element, "PORT", port)
        JDOMExternalizerUtil.writeField(element, "USE_CUSTOM_COMMAND", useCustomCommand.toString())
        JDOMExternalizerUtil.writeField(element, "CUSTOM_COMMAND", customCommand)
        JDOMExternalizerUtil.writeField(element, "ADDITIONAL_OPTIONS", additionalOptions)
    }

    companion object {
        /**
         * These defaults are also used by readExternal for absent fields and by address() for a
         * blank port.
         */
        const val DEFAULT_HOST = "127.0.0.1"
        const val DEFAULT_PORT = "8000"
    }
}
