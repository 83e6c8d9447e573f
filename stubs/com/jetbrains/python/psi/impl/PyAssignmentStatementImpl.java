// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyAnnotation;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** "a = b = value", "a, b = value", "a: T = value" (and "a: T"). */
public class PyAssignmentStatementImpl extends PyElementImpl implements PyAssignmentStatement {
    public PyAssignmentStatementImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public PyExpression @NotNull [] getRawTargets() {
        List<PyExpression> targets = new ArrayList<>();
        PyExpression last = null;
        boolean annotated = getAnnotation() != null;
        for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
            if (child.getPsi() instanceof PyExpression expression) {
                last = expression;
                if (annotated && targets.isEmpty()) targets.add(expression);
            } else if (child.getElementType() == PyTokenTypes.EQ && last != null && !annotated) {
                targets.add(last);
            }
        }
        return targets.toArray(PyExpression[]::new);
    }

    @Override
    public @Nullable PyExpression getAssignedValue() {
        PyExpression value = null;
        boolean afterEq = false;
        for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
            if (child.getElementType() == PyTokenTypes.EQ) {
                afterEq = true;
                value = null;
            } else if (afterEq && value == null && child.getPsi() instanceof PyExpression expression) {
                value = expression;
            }
        }
        return value;
    }

    @Override
    public PyExpression @NotNull [] getTargets() {
        List<PyExpression> targets = new ArrayList<>();
        for (PyExpression raw : getRawTargets()) flatten(raw, targets);
        return targets.toArray(PyExpression[]::new);
    }

    static void flatten(PyExpression expression, List<PyExpression> into) {
        if (expression instanceof PyParenthesizedExpressionImpl parenthesized) {
            PyExpression contained = parenthesized.getContainedExpression();
            if (contained != null) flatten(contained, into);
        } else if (expression instanceof PyTupleExpressionImpl || expression instanceof PyListLiteralExpressionImpl) {
            for (PyExpression element : ((PySequenceExpressionImpl) expression).getElements()) flatten(element, into);
        } else if (expression instanceof PyStarExpressionImpl star) {
            PyExpression inner = star.child(PyExpression.class);
            if (inner != null) flatten(inner, into);
        } else {
            into.add(expression);
        }
    }

    @Override
    public @Nullable PyAnnotation getAnnotation() {
        return child(PyAnnotation.class);
    }
}
