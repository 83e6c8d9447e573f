// Stand-in for the Python plug-in's PSI API (the host is not available here).
package com.jetbrains.python.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PyCallExpression extends PyExpression {
    @Nullable PyExpression getCallee();

    /** Arguments in source order, keyword and star arguments included. */
    PyExpression @NotNull [] getArguments();

    /** The value expression of the keyword argument with this keyword. */
    @Nullable PyExpression getKeywordArgument(@NotNull String keyword);
}
