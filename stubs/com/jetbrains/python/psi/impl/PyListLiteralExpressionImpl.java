// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyListLiteralExpression;
import org.jetbrains.annotations.NotNull;

public class PyListLiteralExpressionImpl extends PySequenceExpressionImpl implements PyListLiteralExpression {
    public PyListLiteralExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }
}
