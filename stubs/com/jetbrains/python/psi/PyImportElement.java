// Stand-in for the Python plug-in's PSI API (the host is not available here).
package com.jetbrains.python.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import java.util.List;

public interface PyImportElement extends PyElement {
    @Nullable QualifiedName getImportedQName();

    /** The name the import binds: the alias, else the imported name (first component for a plain import). */
    @Nullable String getVisibleName();

    @NotNull List<RatedResolveResult> multiResolve();
}
