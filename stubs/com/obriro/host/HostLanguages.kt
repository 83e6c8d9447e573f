// Stand-in for the IDE's bundled languages (the host is not available here): registers the file types
// that the host itself brings, HTML and (from the Python plug-in stand-in) Python.
package com.obriro.host

import com.intellij.core.CoreApplicationEnvironment
import com.intellij.ide.highlighter.HtmlFileType
import com.intellij.psi.ElementManipulators
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.PythonParserDefinition
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.impl.PyStringLiteralManipulator

internal object HostLanguages {
    fun register(environment: CoreApplicationEnvironment) {
        environment.registerFileType(HtmlFileType.INSTANCE, "html")
        environment.registerFileType(PythonFileType.INSTANCE, "py")
        environment.registerParserDefinition(PythonParserDefinition())
        environment.addExplicitExtension(ElementManipulators.INSTANCE, PyStringLiteralExpression::class.java, PyStringLiteralManipulator())
    }
}
