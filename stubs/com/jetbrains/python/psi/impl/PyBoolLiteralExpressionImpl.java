// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyBoolLiteralExpression;
import org.jetbrains.annotations.NotNull;

public class PyBoolLiteralExpressionImpl extends PyElementImpl implements PyBoolLiteralExpression {
    public PyBoolLiteralExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public boolean getValue() {
        return "True".equals(getText());
    }
}
