// Stand-in for the Python plug-in's PSI API (the host is not available here).
package com.jetbrains.python.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface PyFile extends PyElement, com.intellij.psi.PsiFile {
    @NotNull List<PyStatement> getStatements();

    @Nullable PyTargetExpression findTopLevelAttribute(@NotNull String name);

    @Nullable PyClass findTopLevelClass(@NotNull String name);

    @Nullable PyFunction findTopLevelFunction(@NotNull String name);

    @NotNull List<PyClass> getTopLevelClasses();

    @NotNull List<PyFunction> getTopLevelFunctions();

    @NotNull List<PyTargetExpression> getTopLevelAttributes();

    @NotNull List<PyFromImportStatement> getFromImports();

    /** The elements of the plain 'import x [as y]' statements at the top level. */
    @NotNull List<PyImportElement> getImportTargets();
}
