// Stand-in for the Python plug-in's type inference (the host is not available here).
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyTypedElement;

final class PyTypeInference {
    private PyTypeInference() {
    }

    static PyType typeOf(PyTypedElement element, TypeEvalContext context) {
        return null;
    }

    static PyType returnTypeOf(PyCallable callable, TypeEvalContext context) {
        return null;
    }
}
