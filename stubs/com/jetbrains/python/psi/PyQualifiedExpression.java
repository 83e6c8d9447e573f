// Stand-in for the Python plug-in's PSI API (the host is not available here).
package com.jetbrains.python.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PyQualifiedExpression extends PyExpression {
    @Nullable PyExpression getQualifier();

    @Nullable String getReferencedName();
}
