// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyAugAssignmentStatement;
import com.jetbrains.python.psi.PyExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class PyAugAssignmentStatementImpl extends PyElementImpl implements PyAugAssignmentStatement {
    public PyAugAssignmentStatementImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public @NotNull PyExpression getTarget() {
        return expressions().get(0);
    }

    @Override
    public @Nullable PyExpression getValue() {
        List<PyExpression> expressions = expressions();
        return expressions.size() > 1 ? expressions.get(1) : null;
    }

    @Override
    public @Nullable PsiElement getOperation() {
        for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
            if (PyTokenTypes.AUG_ASSIGN_OPERATIONS.contains(child.getElementType())) return child.getPsi();
        }
        return null;
    }
}
