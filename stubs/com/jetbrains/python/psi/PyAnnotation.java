// Stand-in for the Python plug-in's PSI API (the host is not available here).
package com.jetbrains.python.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PyAnnotation extends PyElement {
    @Nullable PyExpression getValue();
}
