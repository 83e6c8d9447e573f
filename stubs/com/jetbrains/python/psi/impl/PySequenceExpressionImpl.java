// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import org.jetbrains.annotations.NotNull;

/** The base of list, tuple and set displays. */
public abstract class PySequenceExpressionImpl extends PyElementImpl implements PySequenceExpression {
    protected PySequenceExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public PyExpression @NotNull [] getElements() {
        return expressions().toArray(PyExpression[]::new);
    }
}
