// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyDelStatement;
import com.jetbrains.python.psi.PyExpression;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class PyDelStatementImpl extends PyElementImpl implements PyDelStatement {
    public PyDelStatementImpl(@NotNull ASTNode node) {
        super(node);
    }

    /** The deleted expressions ("del a, b" gives a and b). */
    @Override
    public PyExpression @NotNull [] getTargets() {
        List<PyExpression> targets = expressions();
        if (targets.size() == 1 && targets.get(0) instanceof PyTupleExpressionImpl tuple) return tuple.getElements();
        return targets.toArray(PyExpression[]::new);
    }
}
