// Stand-in for the IntelliJ platform's New Project dialog running one generator (the host is not available here):
// builds the generator's steps into a plain Swing panel, shows it in a window (Create / Cancel) with the steps'
// validation on input and on apply, then makes the project folder, has the host open it and runs every step's
// setupProject, as the IDE does after Create.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.language.LanguageGeneratorNewProjectWizard
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.DslValidation
import com.intellij.ui.dsl.builder.panel
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.FlowLayout
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingUtilities

class NewProjectWizardDialog(generator: LanguageGeneratorNewProjectWizard, directory: Path, name: String) {
    val context = WizardContext(name, directory.toString())
    val step: NewProjectWizardStep = generator.createStep(RootNewProjectWizardStep(context))
    val panel: JPanel = panel { step.setupUI(this) }
    private val title = "New Project: ${generator.name}"

    /** The messages that keep Create from finishing (validation on apply). */
    fun validate(): List<ValidationInfo> = DslValidation.validateAll(panel, onApply = true)

    /** Shows the wizard in a modal window; true when the user pressed Create and the steps accepted it. */
    fun showAndGet(): Boolean {
        var created = false
        SwingUtilities.invokeAndWait {
            val dialog = JDialog(null as java.awt.Frame?, title, true)
            val errors = JLabel(" ").apply { foreground = Color(0xC0, 0x20, 0x20) }
            fun showMessages(messages: List<ValidationInfo>) {
                errors.text = if (messages.isEmpty()) " " else "<html>" + messages.joinToString("<br>") { it.message } + "</html>"
            }
            DslValidation.installInputValidation(panel) { SwingUtilities.invokeLater { showMessages(it) } }
            showMessages(DslValidation.validateAll(panel, onApply = false))
            val create = JButton("Create").apply {
                addActionListener {
                    val messages = this@NewProjectWizardDialog.validate()
                    showMessages(messages)
                    if (messages.isEmpty()) {
                        created = true
                        dialog.dispose()
                    }
                }
            }
            val cancel = JButton("Cancel").apply { addActionListener { dialog.dispose() } }
            val content = JPanel(BorderLayout(0, 8)).apply {
                border = BorderFactory.createEmptyBorder(12, 12, 12, 12)
                add(panel, BorderLayout.CENTER)
                add(JPanel(BorderLayout()).apply {
                    add(errors, BorderLayout.CENTER)
                    add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(cancel); add(create) }, BorderLayout.EAST)
                }, BorderLayout.SOUTH)
            }
            dialog.contentPane = content
            dialog.rootPane.defaultButton = create
            dialog.minimumSize = Dimension(560, 300)
            dialog.pack()
            dialog.setLocationRelativeTo(null)
            dialog.isVisible = true
        }
        return created
    }

    /** Makes the project folder chosen in the steps, has [openProject] open it and runs the steps' setupProject. */
    fun createProject(openProject: (Path) -> Project): Project {
        val directory = Path.of(context.projectFileDirectory).toAbsolutePath().normalize()
        Files.createDirectories(directory)
        val project = openProject(directory)
        step.setupProject(project)
        return project
    }
}
