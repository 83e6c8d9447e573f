// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeyValueExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class PyKeyValueExpressionImpl extends PyElementImpl implements PyKeyValueExpression {
    public PyKeyValueExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public @NotNull PyExpression getKey() {
        return expressions().get(0);
    }

    @Override
    public @Nullable PyExpression getValue() {
        List<PyExpression> expressions = expressions();
        return expressions.size() > 1 ? expressions.get(1) : null;
    }
}
