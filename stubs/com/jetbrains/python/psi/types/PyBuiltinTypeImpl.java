// Stand-in for the Python plug-in's types (the host is not available here).
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A builtin scalar type known by its name (str, bytes, int, float, complex, bool). */
public class PyBuiltinTypeImpl implements PyType {
    private final String name;

    public PyBuiltinTypeImpl(@NotNull String name) {
        this.name = name;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @Nullable List<? extends RatedResolveResult> resolveMember(@NotNull String name, @Nullable PyExpression location,
                                                              @NotNull AccessDirection direction,
                                                              @NotNull PyResolveContext resolveContext) {
        // Always empty here, so members such as str.upper never resolve; the plug-in resolves
        // them.
        return List.of();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PyBuiltinTypeImpl other && other.name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
