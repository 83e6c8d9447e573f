/*
 * Single entry point for a project's code-insight fallback type evaluation context, delegating
 * straight to TypeEvalContext.codeInsightFallback.
 */
package com.obriro.django.python;

import com.intellij.openapi.project.Project;
import com.jetbrains.python.psi.types.TypeEvalContext;

public final class DjangoTypeEvalContexts {

    private DjangoTypeEvalContexts() {
    }

    public static TypeEvalContext codeInsightFallback(Project project) {
        return TypeEvalContext.codeInsightFallback(project);
    }
}
