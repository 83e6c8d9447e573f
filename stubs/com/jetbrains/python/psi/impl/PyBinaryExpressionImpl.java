// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.python.psi.PyBinaryExpression;
import com.jetbrains.python.psi.PyExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class PyBinaryExpressionImpl extends PyElementImpl implements PyBinaryExpression {
    public PyBinaryExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }

    /** The operator between the operands, words joined by one space ("not in", "is not"). */
    public @NotNull String getOperatorText() {
        StringBuilder operator = new StringBuilder();
        PyExpression left = getLeftExpression();
        for (ASTNode child = left.getNode().getTreeNext(); child != null; child = child.getTreeNext()) {
            if (child.getPsi() instanceof PyExpression) break;
            if (child.getPsi() instanceof PsiWhiteSpace || child.getPsi() instanceof PsiComment) continue;
            if (operator.length() > 0) operator.append(' ');
            operator.append(child.getText());
        }
        return operator.toString();
    }

    @Override
    public boolean isOperator(@NotNull String chars) {
        return getOperatorText().equals(chars);
    }

    @Override
    public @NotNull PyExpression getLeftExpression() {
        return expressions().get(0);
    }

    @Override
    public @Nullable PyExpression getRightExpression() {
        List<PyExpression> expressions = expressions();
        return expressions.size() > 1 ? expressions.get(1) : null;
    }
}
