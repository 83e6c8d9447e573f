// Stand-in for the IntelliJ platform's RunConfiguration / RunConfigurationBase (a named, persisted run profile of a
// project with an editor and a check; the host is not available here).
package com.intellij.execution.configurations

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import javax.swing.Icon
import org.jdom.Element

interface RunConfiguration : RunProfile {
    val project: Project
    val factory: ConfigurationFactory?
    val type: ConfigurationType
        get() = checkNotNull(factory) { "Run configuration $name has no factory" }.type
    override var name: String

    fun getConfigurationEditor(): SettingsEditor<out RunConfiguration>

    /** Throws when the configuration cannot run as it is; the message is shown to the user. */
    @Throws(RuntimeConfigurationException::class)
    fun checkConfiguration() {
    }

    /** Loads the settings from the persisted element. */
    fun readExternal(element: Element) {
    }

    /** Stores the settings in [element], persisted with the project. */
    fun writeExternal(element: Element) {
    }
}

abstract class RunConfigurationBase<T>(
    override val project: Project,
    override val factory: ConfigurationFactory?,
    name: String?,
) : RunConfiguration {
    override var name: String = name.orEmpty()

    override val icon: Icon?
        get() = factory?.type?.icon

    override fun toString(): String = "${type.displayName}: $name"
}
