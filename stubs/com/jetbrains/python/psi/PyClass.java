// Stand-in for the Python plug-in's PSI API (the host is not available here).
package com.jetbrains.python.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import java.util.List;

public interface PyClass extends PyStatement, PyStatementListContainer, PyTypedElement, com.intellij.psi.PsiNameIdentifierOwner {
    @NotNull List<PyTargetExpression> getClassAttributes();

    PyFunction @NotNull [] getMethods();

    PyClass @NotNull [] getNestedClasses();

    /** All base classes, transitively, in method resolution order (without this class). */
    @NotNull List<PyClass> getAncestorClasses(@Nullable TypeEvalContext context);

    /** The type of the class object itself (isDefinition() is true). */
    @Nullable PyType getType(@NotNull TypeEvalContext context);
}
