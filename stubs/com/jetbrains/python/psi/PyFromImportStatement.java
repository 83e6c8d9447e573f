// Stand-in for the Python plug-in's PSI API (the host is not available here).
package com.jetbrains.python.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.QualifiedName;
import java.util.List;

public interface PyFromImportStatement extends PyImportStatementBase {
    boolean isStarImport();

    /** The module named after 'from', without the leading dots of a relative import. */
    @Nullable QualifiedName getImportSourceQName();

    /** The files or directories the import source names, relative imports resolved from the containing file. */
    @NotNull List<PsiElement> resolveImportSourceCandidates();

    @Nullable PsiFileSystemItem resolveImportSource();
}
