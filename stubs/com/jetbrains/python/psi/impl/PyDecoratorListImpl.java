// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import org.jetbrains.annotations.NotNull;

public class PyDecoratorListImpl extends PyElementImpl implements PyDecoratorList {
    public PyDecoratorListImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public PyDecorator @NotNull [] getDecorators() {
        return children(PyDecorator.class).toArray(PyDecorator[]::new);
    }
}
