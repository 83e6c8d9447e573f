// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** One imported name of an import statement, with its alias. */
public class PyImportElementImpl extends PyElementImpl implements PyImportElement {
    public PyImportElementImpl(@NotNull ASTNode node) {
        super(node);
    }

    public @Nullable PyReferenceExpression getImportReferenceExpression() {
        return child(PyReferenceExpression.class);
    }

    public @Nullable PyTargetExpression getAsNameElement() {
        return child(PyTargetExpression.class);
    }

    public boolean isFromImport() {
        return getParent() instanceof PyFromImportStatementImpl;
    }

    @Override
    public @Nullable QualifiedName getImportedQName() {
        PyReferenceExpression reference = getImportReferenceExpression();
        return reference == null ? null : PyImportResolver.qualifiedNameOf(reference);
    }

    public @Nullable String getAsName() {
        PyTargetExpression alias = getAsNameElement();
        return alias == null ? null : alias.getName();
    }

    @Override
    public @Nullable String getVisibleName() {
        String alias = getAsName();
        if (alias != null) return alias;
        QualifiedName imported = getImportedQName();
        return imported == null || imported.getComponentCount() == 0 ? null : imported.getFirstComponent();
    }

    @Override
    public @Nullable String getName() {
        return getVisibleName();
    }

    /** What the import brings in: the module (plain import), or the name in the source module (from-import). */
    @Override
    public @NotNull List<RatedResolveResult> multiResolve() {
        List<RatedResolveResult> results = new ArrayList<>();
        for (PsiElement element : PyResolver.resolveImportElement(this, false)) {
            results.add(new RatedResolveResult(RatedResolveResult.RATE_NORMAL, element));
        }
        return results;
    }
}
