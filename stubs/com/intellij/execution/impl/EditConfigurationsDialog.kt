// Stand-in for the IntelliJ platform's Run/Debug Configurations dialog for one configuration (the host is not
// available here): plain Swing window with the configuration's name, its editor, the check result, and
// Apply / OK / Cancel. Apply and OK write the editor into the configuration and add it to the project's list
// (as a configuration made with "Add" is added when applied).
package com.intellij.execution.impl

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SettingsEditor
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextField
import javax.swing.SwingUtilities

class EditConfigurationsDialog(private val settings: RunnerAndConfigurationSettings) {
    private val configuration: RunConfiguration = settings.configuration

    @Suppress("UNCHECKED_CAST")
    val editor: SettingsEditor<RunConfiguration> = configuration.getConfigurationEditor() as SettingsEditor<RunConfiguration>
    private val nameField = JTextField(settings.name)
    private val status = JLabel(" ")

    /** Writes the editor into the configuration, adds it to the project's list and checks it; the check's message, or null. */
    fun apply(): String? {
        editor.applyTo(configuration)
        settings.name = nameField.text.trim().ifEmpty { settings.name }
        RunManager.getInstance(configuration.project).addConfiguration(settings)
        return try {
            configuration.checkConfiguration()
            null
        } catch (e: ConfigurationException) {
            e.message ?: e.toString()
        }
    }

    private fun showStatus(message: String?) {
        status.foreground = if (message == null) Color(0x20, 0x80, 0x20) else Color(0xC0, 0x20, 0x20)
        status.text = if (message == null) "Saved" else "<html>Error: " + message.replace("\n", "<br>") + "</html>"
    }

    /** Shows the window until it is closed; true when the user pressed OK. */
    fun showAndGet(): Boolean {
        var ok = false
        // invokeAndWait throws an Error on the Swing event thread, so this stub's showAndGet
        // cannot be called there, unlike the platform's dialog, whose showAndGet must run on that
        // thread.
        SwingUtilities.invokeAndWait {
            val dialog = JDialog(null as java.awt.Frame?, "Run/Debug Configuration: ${configuration.type.displayName}", true)
            editor.resetFrom(configuration)
            val applyButton = JButton("Apply").apply { addActionListener { showStatus(apply()) } }
            val okButton = JButton("OK").apply {
                addActionListener {
                    apply()
                    ok = true
                    dialog.dispose()
                }
            }
            val cancelButton = JButton("Cancel").apply { addActionListener { dialog.dispose() } }
            val top = JPanel(BorderLayout(6, 0)).apply {
                add(JLabel("Name:"), BorderLayout.WEST)
                add(nameField, BorderLayout.CENTER)
            }
            val bottom = JPanel(BorderLayout()).apply {
                add(status, BorderLayout.CENTER)
                add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(cancelButton); add(applyButton); add(okButton) }, BorderLayout.EAST)
            }
            dialog.contentPane = JPanel(BorderLayout(0, 8)).apply {
                border = BorderFactory.createEmptyBorder(10, 10, 10, 10)
                add(top, BorderLayout.NORTH)
                add(JScrollPane(editor.component).apply { border = null }, BorderLayout.CENTER)
                add(bottom, BorderLayout.SOUTH)
            }
            try {
                configuration.checkConfiguration()
            } catch (e: ConfigurationException) {
                showStatus(e.message)
            }
            dialog.rootPane.defaultButton = okButton
            dialog.minimumSize = Dimension(640, 480)
            dialog.pack()
            dialog.setLocationRelativeTo(null)
            dialog.isVisible = true
        }
        return ok
    }
}
