// Stand-in for the Kotlin UI DSL of the IntelliJ platform (panel { row { cell(...) } }), built as plain Swing
// with a GridBagLayout (the host is not available here).
package com.intellij.ui.dsl.builder

import java.awt.Color
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator

/** Builds a panel of rows; the Swing components are laid out when the builder block returns. */
fun panel(init: Panel.() -> Unit): JPanel {
    val builder = PanelImpl()
    builder.init()
    // Returns a plain JPanel, whereas the platform's panel builder returns a DialogPanel.
    return builder.build()
}

interface Panel {
    /** A row; [label] (if given, even empty) takes the label column, the cells follow it. */
    fun row(label: String? = null, init: Row.() -> Unit): Row

    /** A titled group of rows, indented under its title. */
    fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row
}

interface Row {
    fun <T : JComponent> cell(component: T): Cell<T>
    fun label(text: String): Cell<JLabel>
    fun comment(comment: String, maxLineLength: Int = 70): Cell<JLabel>
    /** The row takes the spare height of the panel. */
    fun resizableRow(): Row
}

interface Cell<out T : JComponent> {
    val component: T
    fun align(align: Align): Cell<T>
    /** The cell's column takes the spare width of the row. */
    fun resizableColumn(): Cell<T>

    /** [validationRequestor] gets the function that re-validates the input; it calls it when something changes. */
    fun validationRequestor(validationRequestor: (() -> Unit) -> Unit): Cell<T> =
        apply { DslValidation.addRequestor(component, validationRequestor) }

    fun validationOnInput(callback: ValidationInfoBuilder.(T) -> com.intellij.openapi.ui.ValidationInfo?): Cell<T> =
        apply { val cell = component; DslValidation.addOnInput(cell) { ValidationInfoBuilder(cell).callback(cell) } }

    fun validationOnApply(callback: ValidationInfoBuilder.(T) -> com.intellij.openapi.ui.ValidationInfo?): Cell<T> =
        apply { val cell = component; DslValidation.addOnApply(cell) { ValidationInfoBuilder(cell).callback(cell) } }
}

private class CellImpl<T : JComponent>(override val component: T) : Cell<T> {
    var fillX = false
    var fillY = false
    var resizable = false

    /**
     * Only the FILL alignments have an effect here. LEFT, CENTER, RIGHT, TOP and BOTTOM fall
     * through to the else branch, so every cell stays anchored west and vertically centred. On the
     * platform, those alignments place the cell accordingly.
     */
    override fun align(align: Align): Cell<T> {
        when (align) {
            Align.FILL -> { fillX = true; fillY = true }
            AlignX.FILL -> fillX = true
            AlignY.FILL -> fillY = true
            else -> Unit
        }
        return this
    }

    override fun resizableColumn(): Cell<T> {
        resizable = true
        return this
    }
}

private class RowImpl(val label: String?) : Row {
    val cells = mutableListOf<CellImpl<*>>()
    var nested: JComponent? = null
    var resizable = false

    override fun <T : JComponent> cell(component: T): Cell<T> = CellImpl(component).also { cells += it }

    override fun label(text: String): Cell<JLabel> = cell(JLabel(text))

    /**
     * This stub ignores maxLineLength, unlike the platform, which wraps comment text at about that
     * many characters. Here a long comment breaks only at its own newlines.
     */
    override fun comment(comment: String, maxLineLength: Int): Cell<JLabel> {
        val html = "<html>" + comment.replace("\n", "<br>") + "</html>"
        val label = JLabel(html).apply {
            foreground = Color.GRAY
            font = font.deriveFont(font.size2D - 1f)
        }
        return cell(label)
    }

    override fun resizableRow(): Row {
        resizable = true
        return this
    }

    fun buildCells(): JComponent {
        nested?.let { return it }
        val panel = JPanel(GridBagLayout()).apply { isOpaque = false }
        cells.forEachIndexed { index, cell ->
            val constraints = GridBagConstraints().apply {
                gridx = index
                gridy = 0
                anchor = GridBagConstraints.WEST
                insets = Insets(0, if (index == 0) 0 else 6, 0, 0)
                weightx = if (cell.resizable || (cell.fillX && cells.none { it.resizable })) 1.0 else 0.0
                weighty = if (cell.fillY) 1.0 else 0.0
                fill = when {
                    cell.fillX && cell.fillY -> GridBagConstraints.BOTH
                    cell.fillX -> GridBagConstraints.HORIZONTAL
                    cell.fillY -> GridBagConstraints.VERTICAL
                    else -> GridBagConstraints.NONE
                }
            }
            panel.add(cell.component, constraints)
        }
        // Keeps the cells on the left when none of them takes the spare width.
        if (cells.none { it.resizable || it.fillX }) {
            panel.add(JPanel().apply { isOpaque = false }, GridBagConstraints().apply {
                gridx = cells.size; gridy = 0; weightx = 1.0
            })
        }
        return panel
    }
}

private class PanelImpl : Panel {
    private val rows = mutableListOf<RowImpl>()

    override fun row(label: String?, init: Row.() -> Unit): Row {
        val row = RowImpl(label)
        rows += row
        row.init()
        return row
    }

    override fun group(title: String?, indent: Boolean, init: Panel.() -> Unit): Row {
        val inner = PanelImpl()
        inner.init()
        val body = inner.build()
        val box = JPanel(GridBagLayout()).apply { isOpaque = false }
        if (title != null) {
            val titleLabel = JLabel(title).apply { font = font.deriveFont(Font.BOLD) }
            box.add(titleLabel, GridBagConstraints().apply { gridx = 0; gridy = 0; anchor = GridBagConstraints.WEST })
            box.add(JSeparator(), GridBagConstraints().apply {
                gridx = 1; gridy = 0; weightx = 1.0; fill = GridBagConstraints.HORIZONTAL; insets = Insets(0, 6, 0, 0)
            })
        }
        if (indent) body.border = BorderFactory.createEmptyBorder(4, 18, 8, 0)
        box.add(body, GridBagConstraints().apply {
            gridx = 0; gridy = 1; gridwidth = 2; weightx = 1.0; weighty = 1.0; fill = GridBagConstraints.BOTH
        })
        val row = RowImpl(null)
        row.nested = box
        rows += row
        return row
    }

    fun build(): JPanel {
        val panel = JPanel(GridBagLayout())
        var y = 0
        rows.forEach { row ->
            val content = row.buildCells()
            val weightY = if (row.resizable) 1.0 else 0.0
            if (row.label != null) {
                panel.add(JLabel(row.label), GridBagConstraints().apply {
                    gridx = 0; gridy = y; anchor = GridBagConstraints.WEST; insets = Insets(3, 0, 3, 8)
                })
                panel.add(content, GridBagConstraints().apply {
                    gridx = 1; gridy = y; weightx = 1.0; weighty = weightY; fill = GridBagConstraints.BOTH
                    insets = Insets(3, 0, 3, 0)
                })
            } else {
                panel.add(content, GridBagConstraints().apply {
                    gridx = 0; gridy = y; gridwidth = 2; weightx = 1.0; weighty = weightY
                    fill = GridBagConstraints.BOTH; insets = Insets(3, 0, 3, 0)
                })
            }
            y++
        }
        // Pushes the rows to the top when no row takes the spare height.
        if (rows.none { it.resizable }) {
            panel.add(JPanel().apply { isOpaque = false }, GridBagConstraints().apply {
                gridx = 0; gridy = y; gridwidth = 2; weighty = 1.0
            })
        }
        return panel
    }
}
