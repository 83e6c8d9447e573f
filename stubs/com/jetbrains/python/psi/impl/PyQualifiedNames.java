// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyElement;

public final class PyQualifiedNames {
    private PyQualifiedNames() {
    }

    public static String of(PyElement element) {
        return null;
    }
}
