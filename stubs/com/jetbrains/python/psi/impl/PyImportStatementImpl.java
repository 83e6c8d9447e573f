// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyImportStatement;
import org.jetbrains.annotations.NotNull;

/** "import a.b [as c], d". */
public class PyImportStatementImpl extends PyElementImpl implements PyImportStatement {
    public PyImportStatementImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public PyImportElement @NotNull [] getImportElements() {
        return children(PyImportElement.class).toArray(PyImportElement[]::new);
    }
}
