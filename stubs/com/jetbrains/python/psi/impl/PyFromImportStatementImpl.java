// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyReferenceExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** "from [.]*module import a [as b], c" or "from module import *". */
public class PyFromImportStatementImpl extends PyElementImpl implements PyFromImportStatement {
    public PyFromImportStatementImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public PyImportElement @NotNull [] getImportElements() {
        return children(PyImportElement.class).toArray(PyImportElement[]::new);
    }

    @Override
    public boolean isStarImport() {
        return childToken(PyElementTypes.STAR_IMPORT_ELEMENT) != null;
    }

    /** The reference naming the source module (a direct child), or null for "from . import x". */
    public @Nullable PyReferenceExpression getImportSource() {
        return child(PyReferenceExpression.class);
    }

    @Override
    public @Nullable QualifiedName getImportSourceQName() {
        PyReferenceExpression source = getImportSource();
        return source == null ? null : PyImportResolver.qualifiedNameOf(source);
    }

    /** The number of leading dots of a relative import. */
    public int getRelativeLevel() {
        int level = 0;
        for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
            if (child.getElementType() == PyTokenTypes.DOT) level++;
            else if (child.getElementType() == PyTokenTypes.ELLIPSIS) level += 3;
            else if (child.getElementType() == PyTokenTypes.IMPORT_KEYWORD || child.getPsi() instanceof PyReferenceExpression) break;
        }
        return level;
    }

    @Override
    public @NotNull List<PsiElement> resolveImportSourceCandidates() {
        return PyImportResolver.resolveModule(getImportSourceQName(), this, getRelativeLevel());
    }

    @Override
    public @Nullable PsiFileSystemItem resolveImportSource() {
        for (PsiElement candidate : resolveImportSourceCandidates()) {
            if (candidate instanceof PsiFileSystemItem item) return item;
        }
        return null;
    }
}
