// Stand-in for the IntelliJ platform's Notification (the host is not available here): notify() prints it, tells the
// project's Notifications listeners and, when there is a screen, shows it as a balloon in the screen's corner.
package com.intellij.notification

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import java.awt.BorderLayout
import java.awt.Color
import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JWindow
import javax.swing.SwingUtilities
import javax.swing.Timer

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
    fun notify(project: Project?) {
        val text = StringUtil.unescapeXmlEntities(content)
        val stream = if (type == NotificationType.ERROR) System.err else System.out
        // Unlike the platform, this stub also prints each notification, to standard error for
        // errors and to standard output otherwise.
        stream.println("[$type] $title: $text")
        if (project != null && !project.isDisposed) project.messageBus.syncPublisher(Notifications.TOPIC).notify(this)
        // A balloon is shown whatever the group's display type, even NONE, which in the platform
        // shows no balloon.
        if (!GraphicsEnvironment.isHeadless()) SwingUtilities.invokeLater { showBalloon() }
    }

    private fun showBalloon() {
        val window = JWindow()
        val background = when (type) {
            NotificationType.ERROR -> Color(0xFF, 0xE4, 0xE4)
            NotificationType.WARNING -> Color(0xFF, 0xF6, 0xD8)
            NotificationType.INFORMATION -> Color(0xE8, 0xF0, 0xFF)
        }
        val panel = JPanel(BorderLayout(0, 4)).apply {
            this.background = background
            border = BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(8, 10, 8, 10),
            )
            add(JLabel("<html><b>" + StringUtil.escapeXmlEntities(title) + "</b></html>"), BorderLayout.NORTH)
            add(JLabel("<html><div style='width:320px'>" + content.replace("\n", "<br>") + "</div></html>"), BorderLayout.CENTER)
        }
        window.contentPane.add(panel)
        window.pack()
        val screen = Toolkit.getDefaultToolkit().screenSize
        window.setLocation(screen.width - window.width - 20, screen.height - window.height - 60)
        window.isAlwaysOnTop = true
        window.isVisible = true
        panel.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) = window.dispose()
        })
        if (type != NotificationType.ERROR) Timer(10_000) { window.dispose() }.apply { isRepeats = false }.start()
    }
}
