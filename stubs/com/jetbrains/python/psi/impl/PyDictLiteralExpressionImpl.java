// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyKeyValueExpression;
import org.jetbrains.annotations.NotNull;

public class PyDictLiteralExpressionImpl extends PyElementImpl implements PyDictLiteralExpression {
    public PyDictLiteralExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }

    /** The key: value items ("**other" items are left out). */
    @Override
    public PyKeyValueExpression @NotNull [] getElements() {
        return children(PyKeyValueExpression.class).toArray(PyKeyValueExpression[]::new);
    }
}
