// Stand-in for the Python plug-in's fragmented run configuration editor (the host is not available here).
package com.jetbrains.python.run.configuration

import com.intellij.execution.ui.RunConfigurationFragmentedEditor
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.SettingsEditorFragmentType
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import java.util.function.BiConsumer
import java.util.function.Predicate
import javax.swing.JTextField

/** The editor of a Python run configuration: the Python fragments (working directory), then the subclass's own. */
abstract class AbstractPythonConfigurationFragmentedEditor<T : AbstractPythonRunConfiguration<*>>(
    protected val runConfiguration: T,
) : RunConfigurationFragmentedEditor<T>(runConfiguration) {

    override fun createRunFragments(): MutableList<SettingsEditorFragment<T, *>> {
        val fragments = mutableListOf<SettingsEditorFragment<T, *>>()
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

    abstract fun customizeFragments(fragments: MutableList<SettingsEditorFragment<T, *>>)
}
