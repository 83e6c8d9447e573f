// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReturnStatement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyReturnStatementImpl extends PyElementImpl implements PyReturnStatement {
    public PyReturnStatementImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public @Nullable PyExpression getExpression() {
        return child(PyExpression.class);
    }
}
