// Stand-in for the IntelliJ platform's ConfigurationType / ConfigurationFactory / SimpleConfigurationType (kinds of run
// configurations, registered under com.intellij.configurationType; the host is not available here).
package com.intellij.execution.configurations

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NamedElement
import com.intellij.openapi.util.NotNullLazyValue
import javax.swing.Icon

interface ConfigurationType {
    val displayName: String
    val configurationTypeDescription: String
    val icon: Icon
    val id: String
    val configurationFactories: Array<ConfigurationFactory>

    companion object {
        @JvmField
        val CONFIGURATION_TYPE_EP: ExtensionPointName<ConfigurationType> = ExtensionPointName("com.intellij.configurationType")
    }
}

abstract class ConfigurationFactory {
    private val ownType: ConfigurationType?

    protected constructor(type: ConfigurationType) {
        ownType = type
    }

    /** For a type that is its own factory. */
    protected constructor() {
        ownType = null
    }

    open val type: ConfigurationType
        get() = ownType ?: this as ConfigurationType

    open val id: String
        get() = type.id

    open val name: String
        get() = type.displayName

    /** The template every new configuration of this factory is copied from. */
    abstract fun createTemplateConfiguration(project: Project): RunConfiguration

    /** A new configuration named [name] with the settings of [template]. */
    open fun createConfiguration(name: String, template: RunConfiguration): RunConfiguration {
        // Copies the template only through writeExternal and readExternal; the platform clones the
        // template instead.
        val configuration = createTemplateConfiguration(template.project)
        val settings = NamedElement("configuration")
        template.writeExternal(settings)
        configuration.readExternal(settings)
        configuration.name = name
        return configuration
    }

    open fun isEditableInDumbMode(): Boolean = false
}

abstract class SimpleConfigurationType protected constructor(
    final override val id: String,
    final override val displayName: String,
    description: String,
    private val iconValue: NotNullLazyValue<Icon>,
) : ConfigurationFactory(), ConfigurationType {
    override val configurationTypeDescription: String = description

    override val icon: Icon
        get() = iconValue.value

    override val type: ConfigurationType
        get() = this

    override val name: String
        get() = displayName

    override val configurationFactories: Array<ConfigurationFactory>
        get() = arrayOf(this)
}
