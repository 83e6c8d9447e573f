// Stand-in for the Python plug-in's PSI implementation (the host is not available here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyKeywordArgumentImpl extends PyElementImpl implements PyKeywordArgument {
    public PyKeywordArgumentImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public @Nullable String getKeyword() {
        ASTNode keyword = childToken(PyTokenTypes.IDENTIFIER);
        return keyword == null ? null : keyword.getText();
    }

    public @Nullable PyExpression getValueExpression() {
        return child(PyExpression.class);
    }

    @Override
    public String toString() {
        return "PyKeywordArgument: " + getKeyword();
    }
}
