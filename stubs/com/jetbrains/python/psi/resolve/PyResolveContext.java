// Stand-in for the Python plug-in's resolve API (the host is not available here).
package com.jetbrains.python.psi.resolve;

import com.jetbrains.python.psi.types.TypeEvalContext;
import org.jetbrains.annotations.NotNull;

/**
 * Holds only the type context, unlike the plug-in's class, which also carries resolve flags.
 */
public final class PyResolveContext {
    private final TypeEvalContext typeEvalContext;

    private PyResolveContext(TypeEvalContext typeEvalContext) {
        this.typeEvalContext = typeEvalContext;
    }

    public static @NotNull PyResolveContext defaultContext(@NotNull TypeEvalContext context) {
        return new PyResolveContext(context);
    }

    public @NotNull TypeEvalContext getTypeEvalContext() {
        return typeEvalContext;
    }
}
