// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;
import org.jetbrains.annotations.NotNull;

public class PyStatementListImpl extends PyElementImpl implements PyStatementList {
    public PyStatementListImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public PyStatement @NotNull [] getStatements() {
        return children(PyStatement.class).toArray(PyStatement[]::new);
    }
}
