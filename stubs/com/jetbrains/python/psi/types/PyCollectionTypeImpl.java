// Stand-in for the Python plug-in's types (the host is not available here).
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;

/** A builtin collection (list, tuple, set, dict) with the type of the items met when iterating it. */
public class PyCollectionTypeImpl implements PyCollectionType {
    private final String name;
    private final PyType itemType;

    public PyCollectionTypeImpl(@NotNull String name, @Nullable PyType itemType) {
        this.name = name;
        this.itemType = itemType;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @Nullable PyType getIteratedItemType() {
        return itemType;
    }

    /** The builtin collections have no members written in Python here. */
    @Override
    public @Nullable List<? extends RatedResolveResult> resolveMember(@NotNull String name, @Nullable PyExpression location,
                                                              @NotNull AccessDirection direction,
                                                              @NotNull PyResolveContext resolveContext) {
        // Always empty here, so list.append and the like never resolve, unlike in the plug-in.
        return List.of();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PyCollectionTypeImpl other && other.name.equals(name) && Objects.equals(other.itemType, itemType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, itemType);
    }

    @Override
    public String toString() {
        return name + "[" + itemType + "]";
    }
}
