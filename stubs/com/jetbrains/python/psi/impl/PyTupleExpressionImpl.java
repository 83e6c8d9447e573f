// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyTupleExpression;
import org.jetbrains.annotations.NotNull;

public class PyTupleExpressionImpl extends PySequenceExpressionImpl implements PyTupleExpression {
    public PyTupleExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }
}
