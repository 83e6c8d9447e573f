// Stand-in for the Python plug-in's New Project step (the host is not available here): project name, location
// (the project's folder) and interpreter (python3 on PATH by default). After Create it takes the module the host
// made for the folder and the chosen interpreter as the project's SDK.
package com.jetbrains.python.newProject

import com.intellij.ide.wizard.AbstractNewProjectWizardStep
import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.roots.RootProvider
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

class NewPythonProjectStep(parent: NewProjectWizardStep) : AbstractNewProjectWizardStep(parent) {
    val nameProperty: GraphProperty<String> = propertyGraph.property(context.projectName)
    val pathProperty: GraphProperty<String> = propertyGraph.property(context.projectFileDirectory)
    val interpreterProperty: GraphProperty<String> = propertyGraph.property(findPython3().orEmpty())

    var name: String by nameProperty
    var path: String by pathProperty
    var interpreter: String by interpreterProperty

    /** The project's folder, the module's content root. */
    val contentEntryPath: String
        get() = path

    var module: Module? = null
        private set
    var pythonSdk: Sdk? = null
        private set

    init {
        nameProperty.afterChange { context.projectName = it }
        pathProperty.afterChange { context.projectFileDirectory = it }
    }

    override fun setupUI(builder: Panel) {
        builder.row("Name:") { cell(bind(JTextField(), nameProperty)).align(Align.FILL) }
        val location = TextFieldWithBrowseButton().apply {
            addBrowseFolderListener(null, FileChooserDescriptorFactory.createSingleFolderDescriptor())
        }
        bind(location.textField, pathProperty)
        builder.row("Location:") { cell(location).align(Align.FILL) }
        val interpreterField = TextFieldWithBrowseButton().apply {
            addBrowseFolderListener(null, FileChooserDescriptorFactory.createSingleFileDescriptor())
        }
        bind(interpreterField.textField, interpreterProperty)
        builder.row("Interpreter:") { cell(interpreterField).align(Align.FILL) }
    }

    override fun setupProject(project: Project) {
        val projectModule = ModuleManager.getInstance(project).modules.firstOrNull()
        module = projectModule
        val moduleSdk = projectModule?.let { ModuleRootManager.getInstance(it).sdk }
        val chosen = interpreter.trim()
        pythonSdk = when {
            chosen.isEmpty() -> moduleSdk
            moduleSdk?.homePath != null && sameFile(moduleSdk.homePath!!, chosen) -> moduleSdk
            else -> InterpreterSdk(chosen)
        }
    }

    /** An interpreter chosen in the step that is not the module's SDK (no library roots of its own). */
    private class InterpreterSdk(override val homePath: String) : Sdk {
        override val name: String = "Python (${File(homePath).name})"
        override val rootProvider: RootProvider = RootProvider { _: OrderRootType -> emptyArray<VirtualFile>() }
    }

    private companion object {
        fun findPython3(): String? =
            System.getenv("PATH").orEmpty().split(File.pathSeparator).filter { it.isNotEmpty() }
                .map { Path.of(it, "python3") }.firstOrNull { Files.isExecutable(it) }?.toString()

        fun sameFile(a: String, b: String): Boolean =
            runCatching { Files.isSameFile(Path.of(a), Path.of(b)) }.getOrDefault(a == b)

        /** Keeps [field] and [property] showing the same text. */
        fun <C : JTextComponent> bind(field: C, property: GraphProperty<String>): C {
            field.text = property.get()
            field.document.addDocumentListener(object : DocumentListener {
                override fun insertUpdate(e: DocumentEvent) = property.set(field.text)
                override fun removeUpdate(e: DocumentEvent) = property.set(field.text)
                override fun changedUpdate(e: DocumentEvent) = property.set(field.text)
            })
            property.afterChange { if (field.text != it) field.text = it }
            return field
        }
    }
}
