// Stand-in for the Python plug-in's PSI API (the host is not available here).
package com.jetbrains.python.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PyAssignmentStatement extends PyStatement {
    @Nullable PyExpression getAssignedValue();

    /** All targets, flattened (tuple targets are expanded). */
    PyExpression @NotNull [] getTargets();

    /** One target expression per '=' of the chain, unflattened. */
    PyExpression @NotNull [] getRawTargets();

    @Nullable PyAnnotation getAnnotation();
}
