// Stand-in for the Kotlin UI DSL's cell alignments of the IntelliJ platform (the host is not available here).
package com.intellij.ui.dsl.builder

sealed interface Align {
    companion object {
        /** Fill the cell both ways. */
        val FILL: Align = AlignBoth
        val CENTER: Align = AlignCenter
    }
}

private object AlignBoth : Align
private object AlignCenter : Align

sealed interface AlignX : Align {
    object LEFT : AlignX
    object CENTER : AlignX
    object RIGHT : AlignX
    object FILL : AlignX
}

sealed interface AlignY : Align {
    object TOP : AlignY
    object CENTER : AlignY
    object BOTTOM : AlignY
    object FILL : AlignY
}
