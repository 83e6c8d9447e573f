// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyDecorator;
import org.jetbrains.annotations.NotNull;

/** "@callee" or "@callee(arguments)": a call whose argument list may be absent. */
public class PyDecoratorImpl extends PyCallExpressionImpl implements PyDecorator {
    public PyDecoratorImpl(@NotNull ASTNode node) {
        super(node);
    }
}
