// Stand-in for the Python plug-in's type API (the host is not available here).
package com.jetbrains.python.psi.types;

import com.intellij.openapi.project.Project;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyTypedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeEvalContext {
    private final Project project;

    private TypeEvalContext(@Nullable Project project) {
        this.project = project;
    }

    public static @NotNull TypeEvalContext codeInsightFallback(@Nullable Project project) {
        return new TypeEvalContext(project);
    }

    public @Nullable Project getProject() {
        return project;
    }

    /**
     * Recomputed on every call here; the plug-in's context caches evaluated types.
     */
    public @Nullable PyType getType(@NotNull PyTypedElement element) {
        return PyTypeInference.typeOf(element, this);
    }

    public @Nullable PyType getReturnType(@NotNull PyCallable callable) {
        return PyTypeInference.returnTypeOf(callable, this);
    }
}
