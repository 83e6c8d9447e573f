// Stand-in for the Python plug-in's PSI API (the host is not available here).
package com.jetbrains.python.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.intellij.psi.PsiElement;

public interface PyAugAssignmentStatement extends PyStatement {
    @NotNull PyExpression getTarget();

    @Nullable PyExpression getValue();

    @Nullable PsiElement getOperation();
}
