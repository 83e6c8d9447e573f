// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyExpressionStatement;
import org.jetbrains.annotations.NotNull;

public class PyExpressionStatementImpl extends PyElementImpl implements PyExpressionStatement {
    public PyExpressionStatementImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public @NotNull PyExpression getExpression() {
        return child(PyExpression.class);
    }
}
