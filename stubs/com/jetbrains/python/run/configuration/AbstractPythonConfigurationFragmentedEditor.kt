// Stand-in for the Python plug-in's fragmented run configuration editor (the host is not available here).
package com.jetbrains.python.run.configuration

import com.intellij.execution.ui.RunConfigurationFragmentedEditor
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.SettingsEditorFragmentType
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.util.function.BiConsumer
import java.util.function.Predicate
import javax.swing.DefaultListCellRenderer
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTextField

/** The editor of a Python run configuration: the Python fragments (working directory), then the subclass's own. */
abstract class AbstractPythonConfigurationFragmentedEditor<T : AbstractPythonRunConfiguration<*>>(
    protected val runConfiguration: T,
) : RunConfigurationFragmentedEditor<T>(runConfiguration) {

    /**
     * The interpreter and working directory fragments are the only Python ones built here, ahead
     * of the subclass's; the Python plug-in's editor also offers others, such as environment
     * variables.
     */
    override fun createRunFragments(): MutableList<SettingsEditorFragment<T, *>> {
        val fragments = mutableListOf<SettingsEditorFragment<T, *>>()
        fragments.add(interpreterFragment())
        fragments.add(
            SettingsEditorFragment(
                "python.working.directory",
                "Working directory",
                "Python",
                JTextField(),
                SettingsEditorFragmentType.EDITOR,
                BiConsumer { configuration, field -> field.text = configuration.workingDirectory.orEmpty() },
                BiConsumer { configuration, field -> configuration.workingDirectory = field.text.trim().ifEmpty { null } },
                Predicate { true },
            ),
        )
        customizeFragments(fragments)
        return fragments
    }

    /** Module, "use the module's SDK" and an interpreter path used when it is off. */
    private fun interpreterFragment(): SettingsEditorFragment<T, InterpreterPanel> =
        SettingsEditorFragment(
            "python.interpreter",
            "Python interpreter",
            "Python",
            InterpreterPanel(runCatching { ModuleManager.getInstance(runConfiguration.project).modules.toList() }.getOrDefault(emptyList())),
            SettingsEditorFragmentType.EDITOR,
            BiConsumer { configuration, panel -> panel.reset(configuration) },
            BiConsumer { configuration, panel -> panel.apply(configuration) },
            Predicate { true },
        )

    class InterpreterPanel(modules: List<Module>) : JPanel(GridBagLayout()) {
        val moduleBox = JComboBox<Module?>((listOf<Module?>(null) + modules).toTypedArray())
        val useModuleSdkBox = JCheckBox("Use SDK of module")
        val interpreterField = TextFieldWithBrowseButton().apply {
            addBrowseFolderListener(null, FileChooserDescriptorFactory.createSingleFileDescriptor())
        }

        init {
            moduleBox.renderer = object : DefaultListCellRenderer() {
                override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, selected: Boolean, focus: Boolean) =
                    super.getListCellRendererComponent(list, (value as? Module)?.name ?: "<no module>", index, selected, focus)
            }
            useModuleSdkBox.addActionListener { interpreterField.isEnabled = !useModuleSdkBox.isSelected }
            add(JLabel("Module:"), GridBagConstraints().apply { gridx = 0; gridy = 0; anchor = GridBagConstraints.WEST })
            add(moduleBox, GridBagConstraints().apply { gridx = 1; gridy = 0; weightx = 1.0; fill = GridBagConstraints.HORIZONTAL; insets = Insets(0, 6, 0, 0) })
            add(useModuleSdkBox, GridBagConstraints().apply { gridx = 0; gridy = 1; gridwidth = 2; anchor = GridBagConstraints.WEST })
            add(JLabel("Interpreter:"), GridBagConstraints().apply { gridx = 0; gridy = 2; anchor = GridBagConstraints.WEST })
            add(interpreterField, GridBagConstraints().apply { gridx = 1; gridy = 2; weightx = 1.0; fill = GridBagConstraints.HORIZONTAL; insets = Insets(0, 6, 0, 0) })
        }

        fun reset(configuration: AbstractPythonRunConfiguration<*>) {
            moduleBox.selectedItem = configuration.module
            useModuleSdkBox.isSelected = configuration.useModuleSdk
            interpreterField.text = if (configuration.useModuleSdk) configuration.interpreterPath.orEmpty() else configuration.sdkHome.orEmpty()
            interpreterField.isEnabled = !configuration.useModuleSdk
        }

        fun apply(configuration: AbstractPythonRunConfiguration<*>) {
            configuration.module = moduleBox.selectedItem as Module?
            configuration.useModuleSdk = useModuleSdkBox.isSelected
            if (!configuration.useModuleSdk) configuration.sdkHome = interpreterField.text.trim().ifEmpty { null }
        }
    }

    abstract fun customizeFragments(fragments: MutableList<SettingsEditorFragment<T, *>>)
}
