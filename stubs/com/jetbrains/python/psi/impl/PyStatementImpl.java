// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyStatement;
import org.jetbrains.annotations.NotNull;

/** Statements with nothing the callers ask of them (pass, if, for, try, ...). */
public class PyStatementImpl extends PyElementImpl implements PyStatement {
    public PyStatementImpl(@NotNull ASTNode node) {
        super(node);
    }
}
