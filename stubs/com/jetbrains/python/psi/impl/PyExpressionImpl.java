// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import org.jetbrains.annotations.NotNull;

/** Expressions with nothing the callers ask of them (numbers, None, lambdas, comprehensions, ...). */
public class PyExpressionImpl extends PyElementImpl implements PyExpression {
    public PyExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }
}
