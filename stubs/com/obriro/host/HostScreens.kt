// Stand-in for the IDE's editor and settings windows (the host is not available here): prints a file's
// highlighting as the editor would colour it, and shows the registered colour settings pages.
package com.obriro.host

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Font
import javax.swing.JFrame
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTextPane
import javax.swing.SwingUtilities
import javax.swing.WindowConstants
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants

/** Each token of the file: its range, text and attribute keys, each with its fallback chain. */
fun highlight(project: Project, path: String): String {
    val file = Host.openInEditor(project, path)
    val highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(file.language, project, file.virtualFile)
        ?: error("no highlighter for ${file.language}")
    val lexer = highlighter.highlightingLexer
    lexer.start(file.text)
    return buildString {
        while (lexer.tokenType != null) {
            val keys = highlighter.getTokenHighlights(lexer.tokenType).joinToString(", ") { key ->
                generateSequence(key) { it.fallbackAttributeKey }.joinToString(" -> ") { it.externalName }
            }
            appendLine("[${lexer.tokenStart}, ${lexer.tokenEnd}) ${lexer.tokenType} '${lexer.tokenText.replace("\n", "\\n")}': $keys")
            lexer.advance()
        }
    }
}

/** Opens a window per registered colour page: its descriptors, and its demo text painted with each key's colours. */
fun showColorPages() {
    Host.extensions("com.intellij.colorSettingsPage").map { it.instance<ColorSettingsPage>() }.forEach { page ->
        SwingUtilities.invokeAndWait {
            val demo = JTextPane().apply { font = Font(Font.MONOSPACED, Font.PLAIN, 13) }
            val text = page.demoText
            demo.text = text
            val lexer = page.highlighter.highlightingLexer
            lexer.start(text)
            while (lexer.tokenType != null) {
                // Only the last key of each token is painted, from its own default attributes; the
                // editor layers every key the highlighter returns and resolves fallbacks through
                // the colour scheme.
                page.highlighter.getTokenHighlights(lexer.tokenType).lastOrNull()?.let { key -> paint(demo, lexer.tokenStart, lexer.tokenEnd, key) }
                lexer.advance()
            }
            val descriptors = JList(page.attributeDescriptors.map { it.displayName }.toTypedArray())
            JFrame(page.displayName).apply {
                defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
                contentPane.add(JSplitPane(JSplitPane.VERTICAL_SPLIT, JScrollPane(descriptors), JScrollPane(demo)), BorderLayout.CENTER)
                setSize(640, 480)
                isVisible = true
            }
        }
    }
}

private fun paint(pane: JTextPane, start: Int, end: Int, key: TextAttributesKey) {
    val attributes = key.defaultAttributes ?: return
    val style = SimpleAttributeSet()
    attributes.foregroundColor?.let { StyleConstants.setForeground(style, it) }
    attributes.backgroundColor?.let { StyleConstants.setBackground(style, it) }
    StyleConstants.setBold(style, attributes.fontType and Font.BOLD != 0)
    StyleConstants.setItalic(style, attributes.fontType and Font.ITALIC != 0)
    pane.styledDocument.setCharacterAttributes(start, end - start, style, true)
}
