// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyStarExpression;
import org.jetbrains.annotations.NotNull;

/** "*x" in a list, a tuple or a target. */
public class PyStarExpressionImpl extends PyElementImpl implements PyStarExpression {
    public PyStarExpressionImpl(@NotNull ASTNode node) {
        super(node);
    }
}
