// Stand-in for the Kotlin UI DSL's cell validation (validationOnInput / validationOnApply / validationRequestor;
// the host is not available here): validators are kept per component and run over a built panel's components.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ValidationInfo
import java.awt.Component
import java.awt.Container
import java.util.WeakHashMap
import javax.swing.JComponent

class ValidationInfoBuilder(val component: JComponent) {
    fun error(message: String): ValidationInfo = ValidationInfo(message, component)

    fun warning(message: String): ValidationInfo = ValidationInfo(message, component).asWarning()
}

object DslValidation {
    private class CellValidation {
        val onInput = mutableListOf<() -> ValidationInfo?>()
        val onApply = mutableListOf<() -> ValidationInfo?>()
        val requestors = mutableListOf<(() -> Unit) -> Unit>()
    }

    private val cells = WeakHashMap<JComponent, CellValidation>()

    private fun of(component: JComponent): CellValidation = synchronized(cells) { cells.getOrPut(component) { CellValidation() } }

    fun addOnInput(component: JComponent, validator: () -> ValidationInfo?) {
        of(component).onInput += validator
    }

    fun addOnApply(component: JComponent, validator: () -> ValidationInfo?) {
        of(component).onApply += validator
    }

    fun addRequestor(component: JComponent, requestor: (() -> Unit) -> Unit) {
        of(component).requestors += requestor
    }

    private fun registered(root: Component): List<CellValidation> {
        val found = mutableListOf<CellValidation>()
        fun visit(component: Component) {
            synchronized(cells) { cells[component] }?.let { found += it }
            if (component is Container) component.components.forEach(::visit)
        }
        visit(root)
        return found
    }

    /** The messages of the panel's validators: those on input, and also those on apply when [onApply]. */
    fun validateAll(root: Component, onApply: Boolean = true): List<ValidationInfo> =
        registered(root).flatMap { cell ->
            (cell.onInput + if (onApply) cell.onApply else emptyList()).mapNotNull { it() }.distinctBy { it.message }
        }

    /** Re-validates the input of the panel whenever a requestor asks, passing the messages to [onResult]. */
    fun installInputValidation(root: Component, onResult: (List<ValidationInfo>) -> Unit) {
        val validate = { onResult(validateAll(root, onApply = false)) }
        registered(root).forEach { cell -> cell.requestors.forEach { it(validate) } }
    }
}
