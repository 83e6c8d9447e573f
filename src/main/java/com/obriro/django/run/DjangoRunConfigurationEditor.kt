/*
 * Builds the fragmented settings editor for the Django run configuration on top of the Python base
 * editor. customizeFragments appends six fragments, and each one binds a configuration property to
 * a Swing component. Reset lambdas copy the stored value into the component, and apply lambdas
 * write the component text back. Host, port, custom command and manage script are trimmed on
 * apply, but additional options are not. Every fragment shares one group label, and all of them
 * except the custom-command tag are marked non-removable.
 */
package com.obriro.django.run

import com.obriro.django.DjangoBundle
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.SettingsEditorFragmentType
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.RawCommandLineEditor
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.TextComponentEmptyText
import com.jetbrains.python.run.configuration.AbstractPythonConfigurationFragmentedEditor
import java.util.function.BiConsumer
import java.util.function.Predicate

class DjangoRunConfigurationEditor(configuration: DjangoRunConfiguration) :
    AbstractPythonConfigurationFragmentedEditor<DjangoRunConfiguration>(configuration) {

    /**
     * Needed only by the manage script browse listener, which opens its file chooser in this
     * project.
     */
    private val project: Project = configuration.project

    /**
     * Fragments are appended in this order after whatever the base editor already placed in the
     * list.
     */
    override fun customizeFragments(fragments: MutableList<SettingsEditorFragment<DjangoRunConfiguration, *>>) {
        fragments.add(manageScriptFragment())
        fragments.add(
            textFragment(
                id = "obriro.django.host",
                name = DjangoBundle.message("django.run.fragment.host"),
                hint = DjangoBundle.message("django.run.fragment.host.hint"),
                getter = DjangoRunConfiguration::host,
                setter = { configuration, value -> configuration.host = value.trim() },
            ),
        )
        fragments.add(
            textFragment(
                id = "obriro.django.port",
                name = DjangoBundle.message("django.run.fragment.port"),
                hint = DjangoBundle.message("django.run.fragment.port.hint"),
                getter = DjangoRunConfiguration::port,
                setter = { configuration, value -> configuration.port = value.trim() },
            ),
        )
        // A boolean toggle in which the predicate reads useCustomCommand for the initial state and
        // the BiConsumer writes the chosen state back.
        fragments.add(
            SettingsEditorFragment.createTag(
                "obriro.django.custom.command.enabled",
                DjangoBundle.message("django.run.fragment.custom.command.enabled"),
                GROUP,
                Predicate { it.useCustomCommand },
                BiConsumer { configuration, enabled -> configuration.useCustomCommand = enabled },
            ),
        )
        // Stored independently of the toggle above, so a command typed here is kept even when the
        // toggle is off.
        fragments.add(
            textFragment(
                id = "obriro.django.custom.command",
                name = DjangoBundle.message("django.run.fragment.custom.command"),
                hint = DjangoBundle.message("django.run.fragment.custom.command.hint"),
                getter = DjangoRunConfiguration::customCommand,
                setter = { configuration, value -> configuration.customCommand = value.trim() },
            ),
        )
        // Written back untrimmed, so leading or trailing spaces in the options survive an apply.
        fragments.add(
            textFragment(
                id = "obriro.django.additional.options",
                name = DjangoBundle.message("django.run.fragment.additional.options"),
                hint = DjangoBundle.message("django.run.fragment.additional.options.hint"),
                getter = DjangoRunConfiguration::additionalOptions,
                setter = { configuration, value -> configuration.additionalOptions = value },
            ),
        )
    }

    /**
     * The text field is wrapped in a browse button whose chooser can only return a file named
     * manage.py.
     */
    private fun manageScriptFragment(): SettingsEditorFragment<DjangoRunConfiguration, TextFieldWithBrowseButton> {
        val hint = DjangoBundle.message("django.run.fragment.manage.script.hint")
        // The hint doubles as placeholder text, shown while the field is empty.
        val field = JBTextField().apply {
            emptyText.setText(hint)
            TextComponentEmptyText.setupPlaceholderVisibility(this)
        }
        val browseField = TextFieldWithBrowseButton(field)
        // The single-file "py" descriptor allows Python files, and the name filter narrows it
        // further, so settings.py is hidden while manage.py is selectable.
        val descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor("py")
            .withTitle(DjangoBundle.message("django.run.fragment.manage.script.chooser.title"))
            .withDescription(DjangoBundle.message("django.run.fragment.manage.script.chooser.description"))
            .withFileFilter { file: VirtualFile -> file.name == MANAGE_SCRIPT_NAME }
        browseField.addBrowseFolderListener(project, descriptor)
        // Uses EDITOR type, while text fragments default to COMMAND_LINE; the always-true
        // predicate keeps it visible initially.
        return SettingsEditorFragment<DjangoRunConfiguration, TextFieldWithBrowseButton>(
            "obriro.django.manage.script",
            DjangoBundle.message("django.run.fragment.manage.script"),
            GROUP,
            browseField,
            SettingsEditorFragmentType.EDITOR,
            BiConsumer { configuration, component -> component.text = configuration.manageScript },
            BiConsumer { configuration, component -> configuration.manageScript = component.text.trim() },
            Predicate { true },
        ).apply {
            setHint(hint)
            setActionHint(hint)
            // Without this the user could hide the manage script field from the fragment menu.
            isRemovable = false
        }
    }

    /**
     * Shared builder for string properties; getter and setter adapt one configuration property to
     * the RawCommandLineEditor text, and type defaults to COMMAND_LINE.
     */
    private fun textFragment(
        id: String,
        name: String,
        hint: String,
        type: SettingsEditorFragmentType = SettingsEditorFragmentType.COMMAND_LINE,
        getter: (DjangoRunConfiguration) -> String,
        setter: (DjangoRunConfiguration, String) -> Unit,
    ): SettingsEditorFragment<DjangoRunConfiguration, RawCommandLineEditor> {
        // The placeholder is set on the inner editorField, because that is the component that
        // shows empty text.
        val editor = RawCommandLineEditor().apply {
            editorField.emptyText.setText(hint)
            TextComponentEmptyText.setupPlaceholderVisibility(editorField)
        }
        return SettingsEditorFragment<DjangoRunConfiguration, RawCommandLineEditor>(
            id,
            name,
            GROUP,
            editor,
            type,
            BiConsumer { configuration, component -> component.text = getter(configuration) },
            BiConsumer { configuration, component -> setter(configuration, component.text) },
            Predicate { true },
        ).apply {
            setHint(hint)
            setActionHint(hint)
            isRemovable = false
        }
    }

    /**
     * GROUP is read by every fragment builder above, so all fragments land under one label.
     */
    companion object {
        private const val MANAGE_SCRIPT_NAME = "manage.py"

        // Looked up on every access so the current bundle text is used.
        private val GROUP: String
            get() = DjangoBundle.message("django.run.fragment.group")
    }
}
