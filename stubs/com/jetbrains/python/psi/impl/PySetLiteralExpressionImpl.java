// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PySetLiteralExpression;
import org.jetbrains.annotations.NotNull;

public class PySetLiteralExpressionImpl extends PySequenceExpressionImpl implements PySetLiteralExpression {
    public PySetLiteralExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }
}
