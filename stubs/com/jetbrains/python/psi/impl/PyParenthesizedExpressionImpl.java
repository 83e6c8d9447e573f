// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyParenthesizedExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyParenthesizedExpressionImpl extends PyElementImpl implements PyParenthesizedExpression {
    public PyParenthesizedExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public @Nullable PyExpression getContainedExpression() {
        return child(PyExpression.class);
    }
}
