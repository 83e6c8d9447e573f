// Stand-in for the Python plug-in's type API (the host is not available here).
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * The plug-in's PyType also declares isBuiltin and getCompletionVariants.
 */
public interface PyType {
    @Nullable String getName();

    /** The members of this type with that name (null when the type cannot tell). */
    @Nullable List<? extends RatedResolveResult> resolveMember(@NotNull String name, @Nullable PyExpression location,
                                                       @NotNull AccessDirection direction,
                                                       @NotNull PyResolveContext resolveContext);
}
