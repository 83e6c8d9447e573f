// Stand-in for the Python plug-in's PSI API (the host is not available here).
package com.jetbrains.python.psi;


public interface PyTypedElement extends PyElement {
}
